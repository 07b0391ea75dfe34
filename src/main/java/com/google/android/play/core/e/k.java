package com.google.android.play.core.e;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Completes once with a result or an exception; later completions return false, and listeners
 * added afterward are drained at once.
 */
public final class k<ResultT> extends c_2<ResultT> {

    private final Object a = new Object();

    private final g<ResultT> b = new g<>();

    private boolean c;

    private ResultT d;

    private Exception e;

    k() {
    }

    @Override
    public final c_2<ResultT> a(a_2<? super ResultT> listener) {
        Executor executor = d_2.a;
        g<ResultT> queue = this.b;
        e<ResultT> dispatcher = new e<>(executor, listener);
        synchronized (queue.a) {
            if (queue.b == null) {
                queue.b = new ArrayDeque<>();
            }
            // Enqueued before the completion check, so a listener racing completion is never
            // missed.
            queue.b.add(dispatcher);
        }
        synchronized (this.a) {
            if (!this.c) {
                return this;
            }
        }
        // Already complete: drain now, since the completing call has already drained.
        this.b.a(this);
        return this;
    }

    @Override
    public final boolean a() {
        boolean z;
        synchronized (this.a) {
            // True only when complete without an exception; a null result still counts.
            if (!this.c || this.e != null) {
                z = false;
            } else {
                z = true;
            }
        }
        return z;
    }

    public final boolean a(Exception exc) {
        if (exc != null) {
            synchronized (this.a) {
                if (this.c) {
                    return false;
                }
                this.c = true;
                this.e = exc;
            }
            this.b.a(this);
            return true;
        } else {
            throw new NullPointerException(String.valueOf("Exception must not be null"));
        }
    }

    public final boolean a(ResultT result) {
        synchronized (this.a) {
            if (this.c) {
                return false;
            }
            this.c = true;
            this.d = result;
        }
        this.b.a(this);
        return true;
    }

    @Override
    public final ResultT b() {
        ResultT result;
        synchronized (this.a) {
            // Throws before completion; a stored exception is thrown inside b_2.
            if (!this.c) {
                throw new IllegalStateException(String.valueOf("Task is not yet complete"));
            } else if (this.e != null) {
                throw new b_2(this.e);
            } else {
                result = this.d;
            }
        }
        return result;
    }
}
