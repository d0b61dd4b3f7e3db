/*
 * Builds the floating action buttons in the main screen's social container from a list of fab
 * descriptions kept in shared preferences. populate loads the list through a static cache, which
 * saveFabs also refreshes, and builds one view per entry. With a single entry, that button runs
 * its own action. With several, the first button fades the inner container in and out, and each of
 * the rest runs its own action. onFabClick dispatches on the fab's action string to open a link,
 * share text, place a call or request a contact.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.google.gson.reflect.TypeToken;
import com.jamedad.R;

import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import androidx.preference.PreferenceManager;

public class FabMenu {
	private BaseActivity activity;
	private int margin = ToolsCore.dpToPx(8), padding = ToolsCore.dpToPx(6);
	/**
	 * Shared by every instance and filled on the first successful load or by saveFabs, so later
	 * populate calls skip parsing the stored JSON.
	 */
	private static ArrayList<LayoutCore.Fab> fabCache;

	public FabMenu(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * openMode is passed straight to ToolsCore.openLink; onFabClick uses 1 for "url_app" and 0 for
	 * "url_browser". When customer_centric is 1, the id_customer value read through G.getCookie()
	 * is appended as an "&id=" parameter.
	 */
	private void openLink(LayoutCore.Fab fab, int openMode) {
		String link = fab.link;
		if (fab.customer_centric == 1)
			link += "&id=" + G.getCookie().id_customer;
		ToolsCore.openLink(activity, link, openMode, fab.name);
	}

	private View createFabView(LayoutCore.Fab fab, boolean ownAction, ViewGroup parent) {
		View ret;
		// Sizes below 1 fall back to 56 dp, so size 0 gives a 56 dp square and size 40 gives a 40
		// dp square.
		int size = fab.size < 1 ? 56 : fab.size;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ToolsCore.dpToPx(size), ToolsCore.dpToPx(size));
		// A fab with an image URL becomes an ImageButton loaded from that URL. Otherwise it
		// becomes a button inflated from a layout that shows fab.icon as text in color_fg.
		if (fab.image != null && !ToolsCore.isNullOrEmpty(fab.image.url)) {
			ImageButton image = new ImageButton(activity);
			ret = image;
			CartImageLoader.loadImage(activity, fab.image.url, image);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			AppCompatButton fab_view = (AppCompatButton) activity.getLayoutInflater().inflate(R.layout.no_foreground_button, parent, false);
			ret = fab_view;
			fab_view.setText(fab.icon);
			fab_view.setTextColor(ToolsCore.fromHtml(fab.color_fg));
		}
		params.setMargins(margin, margin / 2, margin, margin / 2);
		ret.setLayoutParams(params);
		// Padding is added only when a background color is set, so a view without a background
		// color fills its whole square.
		if (ToolsCore.isNullOrEmpty(fab.color_bg)) {
			ret.setPadding(0, 0, 0, 0);
		} else {
			ret.setPadding(padding, padding, padding, padding);
		}
		// When ownAction is false the view gets no click listener here, which lets populate attach
		// the toggle to it instead.
		if (ownAction)
			bindClick(ret, fab);
		applyBackground(ret, fab);
		return ret;
	}

	private static ArrayList<LayoutCore.Fab> loadFabs() {
		// read once from the stored preferences, then served from the cache
		if (fabCache == null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(G.getContext());
			String json = prefs.getString("fabs", null);
			Type type = new TypeToken<ArrayList<LayoutCore.Fab>>() {
			}.getType();
			// When the result is null, fabCache stays null and the next call reads preferences
			// again.
			fabCache = (ArrayList<LayoutCore.Fab>) ToolsCore.jsonDecode(json, type);
		}

		return fabCache;
	}

	private void hideView(final View view) {
		// Visibility becomes INVISIBLE only after the fade ends, so the container keeps its space
		// and stays on screen while it fades.
		view.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				view.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Any visibility other than VISIBLE, including the INVISIBLE state that hideView leaves
	 * behind, leads to a fade in.
	 */
	private void toggleLayout(LinearLayout container, View view) {
		if (container.getVisibility() == View.VISIBLE) {
			hideView(container);
		} else {
			showView(container);
		}
	}

	private void onFabClick(LayoutCore.Fab fab, View view) {
		// An action string that matches no case falls through the switch, and the click does
		// nothing.
		switch (fab.action) {

			case "url_app":
				openLink(fab, 1);
				break;
			case "url_browser":
				openLink(fab, 0);
				break;
			case "url_share":
				// The shared text is share_body, then CRLF, then the link, sent as plain text
				// through a chooser titled by Tr.trans.
				String sendText = fab.share_body + "\r\n" + fab.link;

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, fab.share_subject);
				sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
				activity.startActivity(Intent.createChooser(sendIntent, Tr.trans("Share using...")));
				break;
			case "call":
				ToolsCore.makePhoneCall(activity, fab.content);
				break;
			case "contact":
				activity.requestContact(fab.name);
				break;
		}
	}

	private void applyBackground(View view, LayoutCore.Fab fab) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(ToolsCore.fromHtml(fab.color_bg));
		view.setBackground(drawable);

	}

	/**
	 * Updates the static cache before persisting, so populate on any instance sees the new list
	 * without reading preferences again.
	 */
	public static void saveFabs(ArrayList<LayoutCore.Fab> fabs) {
		fabCache = fabs;
		HashMap<String, String> data = new HashMap<>();
		data.put("fabs", ToolsCore.jsonEncode(fabs));
		G.savePreferences(data);
	}

	private void bindClick(View view, LayoutCore.Fab fab) {
		view.setOnClickListener(v -> onFabClick(fab, v));
	}

	/**
	 * Alpha is reset to 0 before animating to 1, so the fade in always starts from transparent,
	 * even after an interrupted fade out.
	 */
	private void showView(View view) {
		view.setVisibility(View.VISIBLE);
		view.setAlpha(0);
		view.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				view.setVisibility(View.VISIBLE);
			}
		});
	}

	public void populate() {
		LinearLayout socialContainer = activity.findViewById(R.id.mainSocialContainer);
		LinearLayout socialLayout = activity.findViewById(R.id.mainSocialInnerContainer);
		ArrayList<LayoutCore.Fab> fabs = loadFabs();
		// A null or empty list hides the whole social container and builds nothing.
		if (fabs == null || fabs.size() == 0) {
			socialContainer.setVisibility(View.GONE);
			return;
		}

		// Clears the inner container and every child of socialContainer after index 0, so repeated
		// populate calls don't stack buttons; child 0 stays and the new first fab follows it.
		socialLayout.removeAllViews();
		socialContainer.removeViews(1, socialContainer.getChildCount() - 1);

		// a single fab runs its own action; otherwise the first one toggles the rest
		View firstFab = createFabView(fabs.get(0), fabs.size() == 1, socialContainer);
		socialContainer.addView(firstFab);
		if (fabs.size() == 1) {
			socialContainer.setVisibility(View.VISIBLE);
			return;
		}

		firstFab.setOnClickListener(v -> {
			toggleLayout(socialLayout, v);
		});

		// Each later fab is inserted at index 0, so the children end up in reverse list order. For
		// example, fabs A, B, C give the first fab A in socialContainer and the children C, B in
		// socialLayout.
		for (int i = 1; i < fabs.size(); i++) {
			LayoutCore.Fab fab = fabs.get(i);
			View button = createFabView(fab, true, socialLayout);
			socialLayout.addView(button, 0);
		}

		socialContainer.setVisibility(View.VISIBLE);
	}
}
