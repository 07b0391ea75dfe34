package com.google.android.play.core.e;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * a runs each command on the main thread.
 */
public final class d_2 {
    public static final Executor a = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    private d_2() {
    }
}
