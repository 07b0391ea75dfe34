package com.google.android.play.core.e;

/**
 * A queued listener entry; a(task) is called once the task completes.
 */
interface h<ResultT> {
    void a(c_2<ResultT> task);
}
