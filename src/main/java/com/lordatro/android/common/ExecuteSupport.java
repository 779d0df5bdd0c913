/*
 * Runs tasks once or repeatedly on a shared pool of two threads, wraps each in a guard that logs
 * its failures, and returns a handle that stops it. Both public methods go through one helper. The
 * handle clears the guard's flag and cancels the future, so a run that starts anyway ends by
 * throwing.
 */
package com.lordatro.android.common;

import android.util.Log;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecuteSupport {

    /**
     * The field is static, so every instance shares these two threads.
     */
    private static final ScheduledExecutorService mExecutorService =
            new ScheduledThreadPoolExecutor(2);

    /**
     * run the given task once after the given delay.
     */
    public Task execute(final Runnable pRunnable, final long pInitialDelay, final TimeUnit pTimeUnit) {
        return scheduleOrExecute(pRunnable, pInitialDelay, pTimeUnit, true);
    }

    /**
     * run the given task repeatedly, starting immediately, with the given delay between runs.
     */
    public Task schedule(final Runnable pRunnable, final long pInitialDelay, final TimeUnit pTimeUnit) {
        return scheduleOrExecute(pRunnable, pInitialDelay, pTimeUnit, false);
    }

    private Task scheduleOrExecute(final Runnable pRunnable, final long pInitialDelay, final TimeUnit pTimeUnit, final boolean pIsExecuteOnce) {
        final SafeRunnable runnable = new SafeRunnable(pRunnable);

        // For repeating work the given delay is used only between runs, and the first run starts
        // with no delay.
        final ScheduledFuture future = pIsExecuteOnce ? mExecutorService.schedule(runnable, pInitialDelay, pTimeUnit) : mExecutorService.scheduleWithFixedDelay(runnable, 0, pInitialDelay, pTimeUnit);

        return new Task() {
            @Override
            public void stop() {
                runnable.mIsRunning = false;
                future.cancel(true);
            }
        };
    }

    public interface Task {
        void stop();
    }

    private class SafeRunnable implements Runnable {

        private Runnable mWrapped;
        private boolean mIsRunning = true;

        private SafeRunnable(final Runnable pWrapped) {
            mWrapped = pWrapped;
        }

        @Override
        public void run() {
            if (!mIsRunning) {
                // An exception thrown from a periodic task suppresses its later runs, so throwing
                // here ends the repetition.
                throw new IllegalStateException("Activity is not running. The runnable will be stopped");
            }
            try {
                mWrapped.run();
            } catch (final Throwable t) {
                // Failures of the wrapped task are logged and swallowed, so a repeating task keeps
                // its schedule.
                Log.e("RefreshSupport", "runImpl threw exception", t);
            }
        }
    }
}
