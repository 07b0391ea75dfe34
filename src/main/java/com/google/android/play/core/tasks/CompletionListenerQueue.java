package com.google.android.play.core.tasks;

import java.util.Queue;

final class CompletionListenerQueue<ResultT> {

    final Object lock = new Object();

    Queue<CompletionListener<ResultT>> queue;

    private boolean flushing;

    // Hands the task to every pending listener; only one caller drains at a time.
    public final void flush(Task<ResultT> task) {
        CompletionListener<ResultT> next;
        synchronized (this.lock) {
            if (this.queue != null) {
                // flushing marks a drain in progress; a concurrent caller returns, and the running
                // loop picks up anything added meanwhile.
                if (!this.flushing) {
                    this.flushing = true;
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        while (true) {
            synchronized (this.lock) {
                next = this.queue.poll();
                if (next == null) {
                    this.flushing = false;
                    return;
                }
            }
            // Each entry is polled once, so it runs at most once.
            next.onComplete(task);
        }
    }
}
