package com.midenia.theorytest;

import android.os.CountDownTimer;

import java.util.Locale;

/**
 * A countdown that reports the time left to its listener and remembers it, so a cancelled timer
 * can be restarted from where it stopped.
 */
public class Timer {
    private static final long TICK_INTERVAL = 100;

    public interface Listener {
        void timeIsUp();

        void timeTick(long timeLeft);
    }

    private final CountDownTimer countDownTimer;
    private long timeUntilFinished;

    public Timer(long millis, final Listener listener) {
        timeUntilFinished = millis;
        countDownTimer = new CountDownTimer(millis, TICK_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeUntilFinished = millisUntilFinished;
                listener.timeTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timeUntilFinished = 0;
                listener.timeIsUp();
            }
        };
    }

    public void start() {
        countDownTimer.start();
    }

    public void cancel() {
        countDownTimer.cancel();
    }

    public long getTimeUntilFinished() {
        return timeUntilFinished;
    }

    /**
     * Minutes and seconds, e.g. 3420000 gives "57:00" and 61500 gives "01:01".
     */
    public static String millsToString(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
