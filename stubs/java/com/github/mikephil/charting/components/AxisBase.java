package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart (not served by any registry): what an axis draws. */
public class AxisBase {
    boolean drawGridLines = true;
    boolean drawLabels = true;
    float textSize = 10f;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public float getTextSize() {
        return textSize;
    }
}
