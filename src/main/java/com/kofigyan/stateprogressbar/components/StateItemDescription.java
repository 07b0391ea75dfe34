/*
 * An item carrying one description string, built through the self-typed Builder: text(String)
 * stores the string and returns self(), and build() copies it into the new item after BaseItem's
 * constructor has taken the builder.
 */
package com.kofigyan.stateprogressbar.components;

public final class StateItemDescription extends BaseItem {
    private final String text;

    protected StateItemDescription(Builder<?> builder) {
        super(builder);
        this.text = builder.text;
    }

    public static final class Builder2 extends Builder {
        private Builder2() {
        }

        public Builder2(byte b) {
            this();
        }

        /**
         * Returns itself as the self type, so chained calls keep the concrete builder.
         */
        @Override
        protected final BaseItem.Builder self() {
            return this;
        }
    }

    /**
     * Holds one string; build() builds with null if text(String) was never called.
     */
    public static abstract class Builder<T extends Builder<T>> extends BaseItem.Builder<T> {
        String text;

        public final T text(String text) {
            this.text = text;
            return self();
        }

        public final StateItemDescription build() {
            return new StateItemDescription(this);
        }
    }
}
