package ir.torravel.prestashop.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jamedad.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.ui.TestShop;
import ir.torravel.prestashop.G;

/**
 * The steps the group E job tests share: the user starts the app, logs in as the seed customer,
 * opens the account menu and taps one of its options, as in job B5.
 */
final class ModuleJobs {
    private ModuleJobs() {
    }

    /** The account menu of the logged-in seed customer, reached from the launcher. */
    static AccountOptionsActivity accountMenu() {
        MainActivity main = TestShop.launchMain();
        main.openAccount();
        TestShop.logIn(TestShop.follow(main, LoginActivity.class));
        main.openAccount();
        return TestShop.follow(main, AccountOptionsActivity.class);
    }

    /** Taps the account option with this action and waits for the reply. */
    static void tapOption(AccountOptionsActivity menu, String action) {
        int index = 0;
        while (!G.getConfiguration().account_options.get(index).action.equals(action))
            index++;
        replyTo(row(menu.findViewById(R.id.accountOptionsRecyclerView), index)::performClick);
    }

    /**
     * Does what sends a request, then waits until its reply has closed the wait dialog: until the
     * latest dialog is no longer a shown wait dialog (a dialog's button hands its click on through
     * the main looper, and the reply may open a dialog of its own).
     */
    static void replyTo(Runnable click) {
        click.run();
        TestShop.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest == null || !latest.isShowing() || latest.findViewById(R.id.waitDialogContainer) == null;
        });
    }

    /** The screen the option with this action opens. */
    static <T extends Activity> T open(String action, Class<T> type) {
        AccountOptionsActivity menu = accountMenu();
        tapOption(menu, action);
        return TestShop.follow(menu, type);
    }

    /** The item view at this position of a list, laid out as the screen shows it. */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Answers the latest dialog with its positive button ("Yes", "OK"). */
    static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
