package com.google.android.play.core.e;

/**
 * Checks the listener again under the shared lock when run, not when queued.
 */
final class f implements Runnable {

    private final e b;

    private final c_2 a;

    f(e dispatcher, c_2 task) {
        this.b = dispatcher;
        this.a = task;
    }

    @Override
    public final void run() {
        synchronized (this.b.a) {
            if (this.b.b != null) {
                this.b.b.a(this.a.b());
            }
        }
    }
}
