/*
 * Base of the progress bar's item types: it holds a color and a size copied from a builder at
 * construction. Later builder calls therefore leave a built item unchanged.
 */
package com.kofigyan.stateprogressbar.components;

public class BaseItem {
    private final int color;
    private final float size;

    protected BaseItem(Builder<?> builder) {
        this.color = builder.color;
        this.size = builder.size;
    }

    /**
     * Self-typed builder: each setter returns self(), so chained calls keep the subclass type.
     */
    public static abstract class Builder<T extends Builder<T>> {
        int color;
        float size;

        /**
         * Subclasses return this, which lets each setter return the concrete builder type without
         * a cast.
         */
        protected abstract T self();

        public final T size(float size) {
            this.size = size;
            return self();
        }

        public final T color(int color) {
            this.color = color;
            return self();
        }
    }
}
