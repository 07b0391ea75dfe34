package com.google.android.play.core.e;

/**
 * A result that arrives later: a() tells whether it completed without an exception, b() gives the
 * result, and a(listener) runs the listener once it succeeds.
 */
public abstract class c_2<ResultT> {

    public abstract c_2<ResultT> a(a_2<? super ResultT> listener);

    public abstract boolean a();

    public abstract ResultT b();
}
