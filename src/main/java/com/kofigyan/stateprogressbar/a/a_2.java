package com.kofigyan.stateprogressbar.a;

public class a_2 {
    private final int a;
    private final float b;

    protected a_2(a_3<?> builder) {
        this.a = builder.a;
        this.b = builder.b;
    }

    /**
     * Self-typed builder: each setter returns a(), so chained calls keep the subclass type.
     */
    public static abstract class a_3<T extends a_3<T>> {
        int a;
        float b;

        protected abstract T a();

        public final T a(float f) {
            this.b = f;
            return a();
        }

        public final T a(int i) {
            this.a = i;
            return a();
        }
    }
}
