/*
 * A step of the state progress bar, made of a number item, a description item and two flags, plus
 * the color and size from BaseItem. Builder is abstract, so callers chain setters on a Builder2
 * and finish with build(). The constructor copies every value at that moment, so the built item no
 * longer follows the builder.
 */
package com.kofigyan.stateprogressbar.components;

public final class StateItem extends BaseItem {
    private final StateItemNumber stateItemNumber;
    private final StateItemDescription stateItemDescription;
    private final boolean isCurrentState;
    private final boolean isStateChecked;

    protected StateItem(Builder<?> builder) {
        super(builder);
        this.stateItemNumber = builder.stateItemNumber;
        this.stateItemDescription = builder.stateItemDescription;
        this.isCurrentState = builder.isCurrentState;
        this.isStateChecked = builder.isStateChecked;
    }

    /**
     * Extends the raw Builder, so chained setters return a raw StateItem.Builder, on which build()
     * can still be called.
     */
    public static final class Builder2 extends Builder {
        private Builder2() {
        }

        /**
         * The byte argument is ignored; it only reaches the private constructor.
         */
        public Builder2(byte b) {
            this();
        }

        @Override
        protected final BaseItem.Builder self() {
            // Returning this satisfies BaseItem.Builder's setters, which all return self() to keep
            // chaining.
            return this;
        }
    }

    /**
     * Collects the number, the description and two flags; build() builds from whatever was set,
     * and unset fields stay null or false.
     */
    public static abstract class Builder<T extends Builder<T>> extends BaseItem.Builder<T> {
        StateItemNumber stateItemNumber;
        StateItemDescription stateItemDescription;
        boolean isCurrentState;
        boolean isStateChecked;

        public final T stateItemDescription(StateItemDescription stateItemDescription) {
            this.stateItemDescription = stateItemDescription;
            return self();
        }

        public final T stateItemNumber(StateItemNumber stateItemNumber) {
            this.stateItemNumber = stateItemNumber;
            return self();
        }

        public final T isCurrentState(boolean isCurrentState) {
            this.isCurrentState = isCurrentState;
            return self();
        }

        public final T isStateChecked(boolean isStateChecked) {
            this.isStateChecked = isStateChecked;
            return self();
        }

        /**
         * Hands this builder to the constructor, which copies the number, the description and both
         * flags, and takes color and size through BaseItem.
         */
        public final StateItem build() {
            return new StateItem(this);
        }
    }
}
