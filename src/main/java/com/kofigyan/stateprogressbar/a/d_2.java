package com.kofigyan.stateprogressbar.a;

public final class d_2 extends com.kofigyan.stateprogressbar.a.a_2 {
    private int a;

    protected d_2(a_2<?> builder) {
        super(builder);
        this.a = builder.c;
    }

    public static final class b_2 extends a_2 {
        private b_2() {
        }

        /**
         * The byte argument is ignored; it only reaches the private constructor.
         */
        public b_2(byte b) {
            this();
        }

        @Override
        protected final com.kofigyan.stateprogressbar.a.a_2.a_3 a() {
            return this;
        }
    }

    /**
     * Holds one int; b() builds with 0 if b(int) was never called.
     */
    public static abstract class a_2<T extends a_2<T>> extends com.kofigyan.stateprogressbar.a.a_2.a_3<T> {
        int c;

        public final T b(int i) {
            this.c = i;
            return a();
        }

        public final d_2 b() {
            return new d_2(this);
        }
    }
}
