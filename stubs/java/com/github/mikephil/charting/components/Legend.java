package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart (not served by any registry): the legend's text size; its form and wrapping are not drawn. */
public class Legend {
    public enum LegendForm { SQUARE, CIRCLE, LINE }

    float textSize = 10f;

    public void setForm(LegendForm form) {
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setWordWrapEnabled(boolean enabled) {
    }

    public float getTextSize() {
        return textSize;
    }
}
