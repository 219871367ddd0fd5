package me.angrybyte.circularslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the circular-slider library's CircularSlider: a ring with a thumb. A touch at angle
 * a (radians, counter-clockwise from the right, as on a math circle) moves the thumb there and
 * reports (a - startAngle) / 2pi, normalised to [-0.5, 0.5).
 */
public class CircularSlider extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double startAngle;
    private double angle;
    private OnSliderMovedListener listener;

    public CircularSlider(Context context) {
        this(context, null);
    }

    public CircularSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8);
        ringPaint.setColor(Color.LTGRAY);
        thumbPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public void setStartAngle(double startAngle) {
        this.startAngle = startAngle;
        angle = startAngle;
        invalidate();
    }

    public void setOnSliderMovedListener(OnSliderMovedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float thumbRadius = Math.min(getWidth(), getHeight()) / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - thumbRadius;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy - radius * (float) Math.sin(angle), thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }
        // Screen y grows downwards, so it is flipped to measure the angle counter-clockwise.
        angle = Math.atan2(getHeight() / 2f - event.getY(), event.getX() - getWidth() / 2f);
        double position = (angle - startAngle) / (2 * Math.PI);
        position -= Math.floor(position + 0.5);
        invalidate();
        if (listener != null) {
            listener.onSliderMoved(position);
        }
        return true;
    }

    public interface OnSliderMovedListener {
        void onSliderMoved(double pos);
    }
}
