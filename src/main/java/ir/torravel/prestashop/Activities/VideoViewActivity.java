/*
 * Plays a video from the "url" intent extra in a full VideoView with media controls, plus close
 * and rotate buttons. A wait label and progress bar show until the player is prepared. A playback
 * error shows a dialog, and dismissing the dialog closes the screen.
 */
package ir.torravel.prestashop.Activities;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;

import java.util.Objects;

public class VideoViewActivity extends AppCompatActivity {

    private VideoView videoView;
    private TextView waitLabel;
    private ProgressBar progressBar;

    private void onCloseClick(View view) {
        finish();
    }

    private void onRotateClick(View view) {
        toggleOrientation();
    }

    /**
     * Hides the wait indicators and gives the view its natural size, undoing the 1x1 size set in
     * onCreate.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        waitLabel.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        videoView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        videoView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private void onErrorDialogDismissed(DialogInterface dialog) {
        finish();
    }

    /**
     * Returning true marks the error as handled, so VideoView's own error dialog is not shown and
     * only this one appears.
     */
    private boolean onVideoError(MediaPlayer mediaPlayer, int what, int extra) {
        waitLabel.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        DialogInterface.OnDismissListener onDismissListener = this::onErrorDialogDismissed;
        ToolsCore.showDialogOk(this, Tr.trans("Can't play this video."), null, onDismissListener);
        return true;
    }

    private void toggleOrientation() {
        // Portrait switches to landscape; any other orientation switches to portrait.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        waitLabel = findViewById(R.id.videoViewLabelWait);
        waitLabel.setText(Tr.trans("Please be patient until playing the video."));
        progressBar = findViewById(R.id.videoViewProgressBar);
        findViewById(R.id.videoViewButtonClose).setOnClickListener(this::onCloseClick);
        findViewById(R.id.videoViewButtonRotate).setOnClickListener(this::onRotateClick);
        Bundle bundle = getIntent().getExtras();
        // Fails with a NullPointerException when the activity is started without extras.
        Objects.requireNonNull(bundle);
        String url = bundle.getString("url");
        videoView = findViewById(R.id.videoView);
        Uri uri = Uri.parse(url);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(uri);
        videoView.start();
        // The view is kept at 1x1 pixel until playback is prepared, so only the wait label and
        // progress bar are visible.
        videoView.getLayoutParams().width = 1;
        videoView.getLayoutParams().height = 1;
        videoView.setOnPreparedListener(this::onVideoPrepared);
        videoView.setOnErrorListener(this::onVideoError);
    }
}
