package com.github.mikephil.charting.data;

/** Stand-in for MPAndroidChart (not served by any registry): one bar's value at an x index. */
public class BarEntry {
    final float value;
    final int xIndex;

    public BarEntry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return value;
    }

    public int getXIndex() {
        return xIndex;
    }
}
