package com.valtavo.free.util;

import android.os.Handler;
import android.os.Looper;

public class Scheduler {
    /** Runs the task once on the main thread after the delay. */
    public static class DelayedTask {
        public DelayedTask(Runnable task, long delayMs) {
            // On the main looper, so the task may touch views whatever thread calls this.
            new Handler(Looper.getMainLooper()).postDelayed(task, delayMs);
        }
    }
}
