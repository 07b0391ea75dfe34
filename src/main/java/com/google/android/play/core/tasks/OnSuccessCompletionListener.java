/*
 * Adapts an OnSuccessListener to the task's completion queue. On completion it checks success,
 * then posts an OnSuccessRunnable to the executor, and that runnable reads the listener again
 * under the same lock.
 */
package com.google.android.play.core.tasks;

import java.util.concurrent.Executor;

/**
 * Runs the listener on the executor only when task.isSuccessful() is true; a null listener skips
 * dispatch.
 */
final class OnSuccessCompletionListener<ResultT> implements CompletionListener<ResultT> {

    /**
     * Shared with OnSuccessRunnable, which synchronizes on it before calling the listener.
     */
    final Object lock = new Object();

    private final Executor executor;

    OnSuccessListener<? super ResultT> listener;

    public OnSuccessCompletionListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onComplete(Task<ResultT> task) {
        if (task.isSuccessful()) {
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            this.executor.execute(new OnSuccessRunnable(this, task));
        }
    }
}
