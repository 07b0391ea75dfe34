package com.google.android.play.core.e;

/**
 * Receives the result of a task that completed without an exception.
 */
public interface a_2<ResultT> {
    void a(ResultT result);
}
