package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart (not served by any registry): the x axis, its labels drawn beneath the bars. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    public void setPosition(XAxisPosition position) {
    }
}
