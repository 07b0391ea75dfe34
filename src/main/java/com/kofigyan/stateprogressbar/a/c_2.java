package com.kofigyan.stateprogressbar.a;

public final class c_2 extends com.kofigyan.stateprogressbar.a.a_2 {
    private final String a;

    protected c_2(a_2<?> builder) {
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
     * Holds one string; b() builds with null if a(String) was never called.
     */
    public static abstract class a_2<T extends a_2<T>> extends com.kofigyan.stateprogressbar.a.a_2.a_3<T> {
        String c;

        public final T a(String str) {
            this.c = str;
            return a();
        }

        public final c_2 b() {
            return new c_2(this);
        }
    }
}
