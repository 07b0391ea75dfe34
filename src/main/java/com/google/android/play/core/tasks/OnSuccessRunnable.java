/*
 * Delivers a successful task's result to the listener held by an OnSuccessCompletionListener, on
 * whichever thread the executor runs it.
 */
package com.google.android.play.core.tasks;

/**
 * Checks the listener again under the shared lock when run, not when queued.
 */
final class OnSuccessRunnable implements Runnable {

    private final OnSuccessCompletionListener completionListener;

    private final Task task;

    OnSuccessRunnable(OnSuccessCompletionListener completionListener, Task task) {
        this.completionListener = completionListener;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (this.completionListener.lock) {
            if (this.completionListener.listener != null) {
                // Only tasks that passed isSuccessful reach here, so getResult returns the result
                // rather than throwing. The listener runs while the lock is held.
                this.completionListener.listener.onSuccess(this.task.getResult());
            }
        }
    }
}
