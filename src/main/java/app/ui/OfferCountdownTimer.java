/*
 * Drives a TextView countdown with one Runnable that a Handler reposts every second, tied to the
 * attach state of the view.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Shows the time left until targetDate as dd:hh:mm:ss and refreshes it every second. Ticking
 * starts on construction on the calling thread's looper, pauses while the label is off the window
 * (a row scrolled away, a closed screen) and goes on when it is back, until stop() is called.
 */
public class OfferCountdownTimer {
    private TextView view;
    private Date targetDate;
    private Handler handler;
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The finally block reposts even when update throws; update's own stop() has already
            // nulled the handler, so the loop ends there.
            try {
                update();
            } finally {
                if (handler != null)
                    handler.postDelayed(tickRunnable, 1000);
            }
        }
    };

    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            start();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            pause();
        }
    };

    public OfferCountdownTimer(TextView view, Date target) {
        targetDate = target;
        this.view = view;
        view.addOnAttachStateChangeListener(attachListener);
        start();
    }

    private void update() {
        // Example: a difference of 90061000 ms splits into 1 day, 1 hour, 1 minute and 1 second
        // and shows as 01:01:01:01. More than 99 days gives more than two day digits.
        long diff = targetDate.getTime() - (new Date()).getTime();
        if (diff > 0) {
            int dd = (int) TimeUnit.MILLISECONDS.toDays(diff);
            diff -= TimeUnit.DAYS.toMillis(dd);
            int hh = (int) TimeUnit.MILLISECONDS.toHours(diff);
            diff -= TimeUnit.HOURS.toMillis(hh);
            int mm = (int) TimeUnit.MILLISECONDS.toMinutes(diff);
            diff -= TimeUnit.MINUTES.toMillis(mm);
            int ss = (int) TimeUnit.MILLISECONDS.toSeconds(diff);
            String countdown = String.format(Locale.getDefault(), "%02d:%02d:%02d:%02d", dd, hh, mm, ss);
            view.setText(ToolsCore.displayDigits(countdown));
        } else {
            // stop() also removes the attach listener, so attaching the view again does not
            // restart an ended offer.
            stop();
            view.setText(Tr.trans("Offer was ended"));
        }
    }

    private void start() {
        // Pausing first keeps two tick loops from running at once. The new Handler binds to the
        // calling thread's looper, and the first tick runs synchronously.
        pause();
        handler = new Handler();
        tickRunnable.run();
    }

    public void stop() {
        view.removeOnAttachStateChangeListener(attachListener);
        pause();
    }

    private void pause() {
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
            handler = null;
        }
    }
}
