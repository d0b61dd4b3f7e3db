/*
 * Lets the user pick notification topics in a multi-choice dialog, saves the picks in the cookie's
 * preferences, and subscribes or unsubscribes each topic through Firebase Cloud Messaging. A
 * second method keeps language topic subscriptions in step with the cookie's language. Both read
 * the shared configuration and cookie from G.
 */
package ir.torravel.prestashop.CoreClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import ir.torravel.prestashop.G;

import java.util.ArrayList;

import app.ui.HomeLayoutBuilder;

public class NotificationTopicCore {

    /**
     * Pop up a dialog for subscription of user notification topics
     * @param activity           the context
     * @param afterInstallation  show before first use
     */
    public static void askUserTopics(Activity activity, boolean afterInstallation) {
        // Right after installation, the prompt is skipped when the configuration sets
        // subscribe_on_first_use to 0.
        if (afterInstallation && G.getConfiguration().subscribe_on_first_use == 0) {
            return;
        }

        // Nothing to choose, so no dialog is shown.
        if (G.getConfiguration().notification_topics == null || G.getConfiguration().notification_topics.size() == 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String topicPrompt = Tr.trans("Please select your favorite topics.");
        builder.setTitle(afterInstallation ? topicPrompt + " " + Tr.trans("You can change them at any time in your account.") : topicPrompt);

        final int count = G.getConfiguration().notification_topics.size();
        final CookieCore.Cookie cookie = G.getCookie();
        // When the saved list is null or empty, every box starts unchecked.
        boolean cookieTopics = cookie.user_preferences.subscribed_notification_topics != null && cookie.user_preferences.subscribed_notification_topics.size() > 0;

        String[] choices = new String[count];
        final boolean[] checkedItems = new boolean[count];
        for (int i = 0; i < count; i++) {
            String id = G.getConfiguration().notification_topics.get(i).id;
            choices[i] = G.getConfiguration().notification_topics.get(i).name;
            // Labels show topic names, but checked state matches saved topic ids.
            checkedItems[i] = cookieTopics && cookie.user_preferences.subscribed_notification_topics.contains(id);
        }

        // Ticks update the same array the OK handler reads.
        builder.setMultiChoiceItems(choices, checkedItems, (dialog, indexSelected, isChecked) -> checkedItems[indexSelected] = isChecked);

        builder.setPositiveButton(Tr.trans("OK"), (dialog, which) -> {
            // The saved list is rebuilt from scratch on OK. Every configured topic gets either a
            // subscribe or an unsubscribe call, and the cookie is written once after the loop.
            cookie.user_preferences.subscribed_notification_topics = new ArrayList<>();
            for (int i = 0; i < checkedItems.length; i++) {
                String id = G.getConfiguration().notification_topics.get(i).id;

                if (checkedItems[i]) {
                    cookie.user_preferences.subscribed_notification_topics.add(id);
                    FirebaseMessaging.getInstance().subscribeToTopic(id);
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(id);
                }
            }
            cookie.write();
        });

        // Cancel leaves the saved topics and subscriptions unchanged.
        builder.setNegativeButton(Tr.trans("Cancel"), (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // getWindow can return null, hence the check.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        }

        // Looks up the platform's dialog title id after show(), when the dialog's views exist; an
        // id of 0 means it was not found.
        int titleId = activity.getResources().getIdentifier("alertTitle", "id", "android");
        if (titleId > 0) {
            TextView dialogTitle = dialog.findViewById(titleId);
            if (dialogTitle != null) {
                dialogTitle.setTypeface(HomeLayoutBuilder.getIranSansFont(activity));
                dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                dialogTitle.setSingleLine(false);
            }
        }
    }

    /**
     * Subscribe to the selected language topic and unsubscribe from the other languages
     */
    public static void setLanguageTopics() {
        // Topics are named "lang_" plus the ISO code, so "fa" maps to "lang_fa". A null code
        // returns early and changes nothing.
        final CookieCore.Cookie cookie = G.getCookie();
        if (cookie.lang_iso_code == null) {
            return;
        }

        // This subscription happens before the language list is checked, so the current language
        // is subscribed even when no list is loaded.
        FirebaseMessaging.getInstance().subscribeToTopic("lang_" + cookie.lang_iso_code);

        ArrayList<LocalizationCore.Language> languages = G.getLocalization().languages;
        if (languages == null) {
            return;
        }

        for (LocalizationCore.Language language : languages) {
            if (!language.iso_code.equals(cookie.lang_iso_code)) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("lang_" + language.iso_code);
            }
        }
    }

    /**
     * Holds a topic's id and display name.
     */
    class NotificationTopic {
        String id;
        String name;
    }
}
