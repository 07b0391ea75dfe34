package com.google.android.play.core.tasks;

/**
 * Completion side of TaskImpl; each setter returns false once already complete.
 */
public final class TaskCompletionSource<ResultT> {
    public final TaskImpl<ResultT> task = new TaskImpl<>();

    public final boolean trySetException(Exception exc) {
        return this.task.trySetException(exc);
    }

    public final boolean trySetResult(ResultT result) {
        return this.task.trySetResult(result);
    }
}
