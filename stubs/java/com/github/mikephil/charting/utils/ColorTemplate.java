package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Stand-in for MPAndroidChart (not served by any registry): colour parsing. */
public final class ColorTemplate {
    private ColorTemplate() {
    }

    public static int rgb(String hex) {
        return Color.parseColor(hex);
    }
}
