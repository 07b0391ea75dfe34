package com.google.android.play.core.tasks;

/**
 * Unchecked wrapper for the exception a task completed with, thrown when its result is asked for.
 */
public final class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
