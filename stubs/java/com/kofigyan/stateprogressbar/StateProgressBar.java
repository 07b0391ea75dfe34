package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the StateProgressBar view library (not served by any registry): a row of numbered
 * steps with their descriptions beneath. The current step, taken from the view's android:tag, and
 * those before it are filled; the steps after it are outlined.
 */
public class StateProgressBar extends View {
    private static final int DONE = Color.rgb(0x15, 0x65, 0xC0);
    private static final int TODO = Color.rgb(0x9E, 0x9E, 0x9E);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] descriptions = new String[0];

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (72 * getResources().getDisplayMetrics().density));
    }

    public void setStateDescriptionData(String[] descriptions) {
        this.descriptions = descriptions;
        invalidate();
    }

    public String[] getStateDescriptionData() {
        return descriptions;
    }

    public int getCurrentStateNumber() {
        // This stub reads the current step from the view's tag, giving 1 when no tag is set and
        // throwing NumberFormatException for a tag that is not a number, unlike the library, which
        // keeps the number set through setCurrentStateNumber.
        return getTag() == null ? 1 : Integer.parseInt(getTag().toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float slot = getWidth() / (float) Math.max(1, descriptions.length);
        float radius = 12 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
        for (int i = 0; i < descriptions.length; i++) {
            float x = slot * i + slot / 2;
            boolean reached = i < getCurrentStateNumber();
            paint.setColor(reached ? DONE : TODO);
            paint.setStyle(reached ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, radius + 4 * density, radius, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(descriptions[i], x, 2 * radius + 24 * density, paint);
            paint.setColor(reached ? Color.WHITE : TODO);
            canvas.drawText(String.valueOf(i + 1), x, radius + 8 * density, paint);
        }
    }
}
