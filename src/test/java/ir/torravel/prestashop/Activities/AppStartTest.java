package ir.torravel.prestashop.Activities;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.ui.TestShop;

/**
 * Job A1, and the app's start: the launcher activity from the manifest's MAIN/LAUNCHER intent
 * asks the stand-in for the shop, then hands over to the main screen, which shows the home page.
 * Leaves target/screens/main.png and main.txt (the texts on screen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStartTest {

    @Test
    public void launcherOpensTheHomePage() throws Exception {
        TestShop.start();
        MainActivity main = TestShop.follow(TestShop.launch(), MainActivity.class);
        View screen = main.getWindow().getDecorView();
        TestShop.waitFor(() -> TestShop.texts(screen).contains("New products"));

        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String texts = TestShop.texts(screen);
        Files.write(new File(dir, "main.txt").toPath(), texts.getBytes(StandardCharsets.UTF_8));
        assertTrue(texts, texts.contains("New products"));
    }

    /** Each request's queue stops once its request is done, so no dispatcher threads are left behind. */
    @Test
    public void finishedRequestsLeaveNoDispatcherThreads() {
        TestShop.start();
        MainActivity main = TestShop.follow(TestShop.launch(), MainActivity.class);
        TestShop.waitFor(() -> TestShop.texts(main.getWindow().getDecorView()).contains("New products"));
        TestShop.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof NetworkDispatcher));
    }
}
