/*
 * Draws progress as a pie chart filling the view's bounds. setValue clamps the fraction, and each
 * setter calls invalidate so that onDraw repaints with the new colour or value.
 */
package com.example.ligup.ligup.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A determinate circular progress: a full disc in the background colour with a pie slice in the
 * foreground colour for the value, a fraction from 0 to 1.
 */
public class ProgressIndicator extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float value;

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.WHITE);
        foregroundPaint.setColor(Color.GRAY);
    }

    public void setForegroundColor(int color) {
        foregroundPaint.setColor(color);
        invalidate();
    }

    /**
     * Overrides View's version, so it recolours the disc instead of setting a view background.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setValue(float value) {
        // Out-of-range input is clamped: 1.4 becomes 1 and -0.2 becomes 0.
        this.value = Math.max(0, Math.min(1, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawOval(bounds, backgroundPaint);
        // The slice starts at -90 degrees, the top, and sweeps clockwise through 360 times the
        // value, so 0.25 sweeps 90 degrees, a quarter.
        canvas.drawArc(bounds, -90, 360 * value, true, foregroundPaint);
    }
}
