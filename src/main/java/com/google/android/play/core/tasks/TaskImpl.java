/*
 * Holds a one-shot outcome. The first trySetResult or trySetException marks the task complete
 * under lock and stores the value, and any later call returns false. Success listeners wait in
 * listenerQueue, and the queue is flushed on each completion and on each add after completion, so
 * a listener added either before or after completion is handed the task. isSuccessful and
 * getResult read the stored state under the same lock.
 */
package com.google.android.play.core.tasks;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class TaskImpl<ResultT> extends Task<ResultT> {

    private final Object lock = new Object();

    private final CompletionListenerQueue<ResultT> listenerQueue = new CompletionListenerQueue<>();

    private boolean complete;

    private ResultT result;

    private Exception exception;

    TaskImpl() {
    }

    @Override
    public final Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        Executor executor = TaskExecutors.MAIN_THREAD;
        CompletionListenerQueue<ResultT> queue = this.listenerQueue;
        OnSuccessCompletionListener<ResultT> completionListener = new OnSuccessCompletionListener<>(executor, listener);
        // The listener is queued before the completion check, so a completion racing this call
        // either flushes the listener itself or is seen as complete below.
        synchronized (queue.lock) {
            if (queue.queue == null) {
                queue.queue = new ArrayDeque<>();
            }
            queue.queue.add(completionListener);
        }
        synchronized (this.lock) {
            if (!this.complete) {
                return this;
            }
        }
        // Already complete, so no setter will flush again and this call drains the queue itself.
        this.listenerQueue.flush(this);
        return this;
    }

    @Override
    public final boolean isSuccessful() {
        boolean successful;
        synchronized (this.lock) {
            if (!this.complete || this.exception != null) {
                successful = false;
            } else {
                successful = true;
            }
        }
        return successful;
    }

    public final boolean trySetException(Exception exc) {
        // A null exception would leave the task complete yet read as successful by isSuccessful,
        // so it is refused.
        if (exc != null) {
            synchronized (this.lock) {
                if (this.complete) {
                    return false;
                }
                this.complete = true;
                this.exception = exc;
            }
            this.listenerQueue.flush(this);
            return true;
        } else {
            throw new NullPointerException("Exception must not be null");
        }
    }

    public final boolean trySetResult(ResultT result) {
        synchronized (this.lock) {
            if (this.complete) {
                return false;
            }
            this.complete = true;
            // A null result is accepted, and the task then succeeds with null.
            this.result = result;
        }
        this.listenerQueue.flush(this);
        return true;
    }

    @Override
    public final ResultT getResult() {
        ResultT result;
        synchronized (this.lock) {
            // Throws before completion; a stored exception is thrown inside
            // RuntimeExecutionException.
            if (!this.complete) {
                throw new IllegalStateException("Task is not yet complete");
            } else if (this.exception != null) {
                throw new RuntimeExecutionException(this.exception);
            } else {
                result = this.result;
            }
        }
        return result;
    }
}
