package com.kofigyan.stateprogressbar.a;

public final class b_2 extends com.kofigyan.stateprogressbar.a.a_2 {
    private final d_2 a;
    private final c_2 b;
    private final boolean c;
    private final boolean d;

    protected b_2(a_2<?> builder) {
        super(builder);
        this.a = builder.c;
        this.b = builder.d;
        this.c = builder.e;
        this.d = builder.f;
    }

    public static final class b_3 extends a_2 {
        private b_3() {
        }

        /**
         * The byte argument is ignored; it only reaches the private constructor.
         */
        public b_3(byte b) {
            this();
        }

        @Override
        protected final com.kofigyan.stateprogressbar.a.a_2.a_3 a() {
            return this;
        }
    }

    /**
     * Collects two configs and two flags; b() builds from whatever was set, and unset fields stay
     * null or false.
     */
    public static abstract class a_2<T extends a_2<T>> extends com.kofigyan.stateprogressbar.a.a_2.a_3<T> {
        d_2 c;
        c_2 d;
        boolean e;
        boolean f;

        public final T a(c_2 config) {
            this.d = config;
            return a();
        }

        public final T a(d_2 config) {
            this.c = config;
            return a();
        }

        public final T a(boolean z) {
            this.e = z;
            return a();
        }

        public final T b(boolean z) {
            this.f = z;
            return a();
        }

        public final b_2 b() {
            return new b_2(this);
        }
    }
}
