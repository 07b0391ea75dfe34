package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart (not served by any registry): the legend's form and text. */
public class Legend {
    public enum LegendForm { SQUARE, CIRCLE, LINE }

    LegendForm form = LegendForm.SQUARE;
    float textSize = 10f;
    boolean wordWrap;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setWordWrapEnabled(boolean enabled) {
        wordWrap = enabled;
    }

    public LegendForm getForm() {
        return form;
    }

    public float getTextSize() {
        return textSize;
    }
}
