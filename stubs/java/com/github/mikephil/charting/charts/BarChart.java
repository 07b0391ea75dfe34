/*
 * Draws each entry as a bar in its slot on a plain View. A bar's height is its value over the
 * largest value, reaching at most 90% of the space above the x labels. The x labels sit beneath
 * the bars and the description at the bottom right.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Stand-in for MPAndroidChart's BarChart (not served by any registry): draws one bar per entry,
 * scaled to the largest value, in the data set's colour, with the x labels beneath, the
 * description and the legend.
 */
public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private BarData data;
    private String description = "";

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** The stand-in draws every bar in its width, so there is nothing to drag. */
    public void setDragEnabled(boolean enabled) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With null or empty data this stub draws nothing, whereas MPAndroidChart's chart draws
        // its no-data text when no data is set.
        if (data == null || data.getDataSet().getYVals().isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float labelSize = xAxis.getTextSize() * density;
        float bottom = getHeight() - 2 * labelSize - legend.getTextSize() * density;
        float max = 0;
        for (BarEntry entry : data.getDataSet().getYVals()) {
            max = Math.max(max, entry.getVal());
        }
        float slot = getWidth() / (float) data.getXVals().size();
        float gap = slot * data.getDataSet().getBarSpacePercent() / 200f;
        paint.setTextSize(labelSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarEntry entry : data.getDataSet().getYVals()) {
            float left = entry.getXIndex() * slot;
            float top = max == 0 ? bottom : bottom - bottom * 0.9f * entry.getVal() / max;
            paint.setColor(data.getDataSet().getColor());
            canvas.drawRect(left + gap, top, left + slot - gap, bottom, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(data.getXVals().get(entry.getXIndex()), left + slot / 2, bottom + labelSize, paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth(), getHeight() - density, paint);
    }
}
