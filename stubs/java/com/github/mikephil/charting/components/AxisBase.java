package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart (not served by any registry): an axis's text size, which sizes the x labels; grid lines and y labels are not drawn. */
public class AxisBase {
    float textSize = 10f;

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
