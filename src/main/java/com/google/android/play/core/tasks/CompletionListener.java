package com.google.android.play.core.tasks;

/**
 * A queued listener entry; onComplete(task) is called once the task completes.
 */
interface CompletionListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
