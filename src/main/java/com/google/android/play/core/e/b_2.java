package com.google.android.play.core.e;

/**
 * Unchecked wrapper for the exception a task completed with, thrown when its result is asked for.
 */
public final class b_2 extends RuntimeException {
    public b_2(Throwable cause) {
        super(cause);
    }
}
