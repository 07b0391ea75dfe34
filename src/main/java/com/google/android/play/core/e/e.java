package com.google.android.play.core.e;

import java.util.concurrent.Executor;

/**
 * Runs the listener on the executor only when task.a() is true; a null listener skips dispatch.
 */
final class e<ResultT> implements h<ResultT> {

    final Object a = new Object();

    private final Executor c;

    a_2<? super ResultT> b;

    public e(Executor executor, a_2<? super ResultT> listener) {
        this.c = executor;
        this.b = listener;
    }

    @Override
    public final void a(c_2<ResultT> task) {
        if (task.a()) {
            synchronized (this.a) {
                if (this.b == null) {
                    return;
                }
            }
            this.c.execute(new f(this, task));
        }
    }
}
