package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart (not served by any registry): a y axis. */
public class YAxis extends AxisBase {
}
