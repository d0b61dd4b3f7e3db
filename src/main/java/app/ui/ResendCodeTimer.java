/*
 * Counts a CustomButton down once per second from a given number of seconds, showing the count in
 * its label, then restores the plain label, restyles and enables the button, and stops.
 */
package app.ui;

import android.os.Handler;

import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.Tr;

public class ResendCodeTimer {
    private final CustomButton button;
    private int remaining;
    private Handler handler;
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                tick();
            } finally {
                if (handler != null)
                    handler.postDelayed(tickRunnable, 1000);
            }
        }
    };

    public ResendCodeTimer(CustomButton button) {
        this.button = button;
    }

    /**
     * Example: start(3) shows 3 at once, then 2 and 1; the fourth tick, at 0, enables the button,
     * and stop() nulls the handler so the finally block does not repost.
     */
    private void tick() {
        if (remaining > 0) {
            String buttonLabel = String.format(Tr.trans("Resend verification code (%s)"), remaining);
            button.setText(buttonLabel);
        } else {
            button.setText(Tr.trans("Resend verification code"));
            HomeLayoutBuilder.styleCustomButton(button, true);
            button.setEnabled(true);
            stop();
        }
        remaining--;
    }

    public void start(int secondsFrom) {
        // Setting the count before stop() still works because stop() does not read it; a second
        // start cancels the earlier countdown.
        this.remaining = secondsFrom;
        stop();
        handler = new Handler();
        tickRunnable.run();
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
            handler = null;
        }
    }
}
