/*
 * Holds one series' entries, label, colour and bar spacing, which BarChart reads when it draws.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart (not served by any registry): the bars of one series. */
public class BarDataSet {
    final List<BarEntry> entries;
    final String label;
    int color = 0xFF6599FF;
    float barSpacePercent = 15f;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBarSpacePercent(float percent) {
        this.barSpacePercent = percent;
    }

    public List<BarEntry> getYVals() {
        return entries;
    }

    public int getColor() {
        return color;
    }

    public float getBarSpacePercent() {
        return barSpacePercent;
    }
}
