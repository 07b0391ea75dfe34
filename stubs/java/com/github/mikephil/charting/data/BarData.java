package com.github.mikephil.charting.data;

import java.util.List;

/** Stand-in for MPAndroidChart (not served by any registry): x labels and one bar series. */
public class BarData {
    final List<String> xVals;
    final BarDataSet dataSet;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }
}
