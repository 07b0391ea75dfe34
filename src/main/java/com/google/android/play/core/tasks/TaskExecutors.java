/*
 * Supplies the executor that addOnSuccessListener uses, so success listeners run on the main
 * thread.
 */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * MAIN_THREAD runs each command on the main thread.
 */
public final class TaskExecutors {
    public static final Executor MAIN_THREAD = new Executor() {
        // Bound to the main looper; post only queues the command, so execute returns before the
        // command runs.
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private TaskExecutors() {
    }
}
