package com.google.android.play.core.e;

import java.util.Queue;

final class g<ResultT> {

    final Object a = new Object();

    Queue<h<ResultT>> b;

    private boolean c;

    // Hands the task to every pending listener; only one caller drains at a time.
    public final void a(c_2<ResultT> task) {
        h<ResultT> next;
        synchronized (this.a) {
            if (this.b != null) {
                // c marks a drain in progress; a concurrent caller returns, and the running loop
                // picks up anything added meanwhile.
                if (!this.c) {
                    this.c = true;
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        while (true) {
            synchronized (this.a) {
                next = this.b.poll();
                if (next == null) {
                    this.c = false;
                    return;
                }
            }
            // Each entry is polled once, so it runs at most once.
            next.a(task);
        }
    }
}
