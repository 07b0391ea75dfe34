package com.google.android.play.core.tasks;

/**
 * A result that arrives later: isSuccessful() tells whether it completed without an exception,
 * getResult() gives the result, and addOnSuccessListener(listener) runs the listener once it
 * succeeds.
 */
public abstract class Task<ResultT> {

    public abstract Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener);

    public abstract boolean isSuccessful();

    public abstract ResultT getResult();
}
