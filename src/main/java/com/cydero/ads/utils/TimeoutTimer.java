package com.cydero.ads.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs onTimeout on a dedicated background looper thread that each instance creates, not on the UI
 * thread. The thread ends once the timer has timed out or is cancelled.
 */
public abstract class TimeoutTimer {

    public static final long DEFAULT_TIMEOUT_PERIOD = 30000L;

    private volatile Handler handler;
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onTimeout();
            getHandler().getLooper().quit();
        }
    };

    /**
     * Blocks until the looper thread has created its Handler, so start and cancel can post to it
     * immediately.
     */
    protected TimeoutTimer() {
        // ensures that a Handler has a Looper associated with it
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new Handler();
                Looper.loop();
            }
        }.start();
        // ensures that the Handler instance is initialized
        getHandler();
    }

    public TimeoutTimer start() {
        return start(DEFAULT_TIMEOUT_PERIOD);
    }

    /**
     * Calling start twice queues the task twice, but cancel removes every pending instance and the
     * first timeout ends the timer.
     */
    public TimeoutTimer start(long timeoutPeriod) {
        getHandler().postDelayed(timeoutTask, timeoutPeriod);
        return this;
    }

    public void cancel() {
        getHandler().removeCallbacks(timeoutTask);
        getHandler().getLooper().quit();
    }

    /**
     * Polls in 50 ms steps until the handler is assigned. An interrupt is printed and the wait
     * continues.
     */
    public Handler getHandler() {
        while (handler == null) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return handler;
    }

    public abstract void onTimeout();

}
