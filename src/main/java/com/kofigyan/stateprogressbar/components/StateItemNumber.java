/*
 * An item carrying one int, built like the description item: number(int) stores the value and
 * returns self(), and build() copies it into the new item after BaseItem's constructor has taken
 * the builder.
 */
package com.kofigyan.stateprogressbar.components;

public final class StateItemNumber extends BaseItem {
    private int number;

    protected StateItemNumber(Builder<?> builder) {
        super(builder);
        this.number = builder.number;
    }

    public static final class Builder2 extends Builder {
        private Builder2() {
        }

        public Builder2(byte b) {
            this();
        }

        /**
         * Closes the recursive generic, letting number(int) chain from this concrete builder.
         */
        @Override
        protected final BaseItem.Builder self() {
            return this;
        }
    }

    /**
     * Holds one int; build() builds with 0 if number(int) was never called.
     */
    public static abstract class Builder<T extends Builder<T>> extends BaseItem.Builder<T> {
        int number;

        public final T number(int number) {
            this.number = number;
            return self();
        }

        public final StateItemNumber build() {
            return new StateItemNumber(this);
        }
    }
}
