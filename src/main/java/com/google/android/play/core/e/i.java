package com.google.android.play.core.e;

/**
 * Completion side of k; each setter returns false once already complete.
 */
public final class i<ResultT> {
    public final k<ResultT> a = new k<>();

    public final boolean a(Exception exc) {
        return this.a.a(exc);
    }

    public final boolean a(ResultT result) {
        return this.a.a(result);
    }
}
