/*
 * Arc-shaped seek bar. The angle of a touch point around the view centre is measured from the arc
 * start and scaled to 0..max. updateProgress clamps the value, redraws and tells the listener only
 * when the value changed. onDraw paints a grey track over the full sweep and a blue arc over the
 * share given by progress/max.
 */
package com.ixrotor.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 圆弧拖动条：从左下 135° 顺时针到右下共 270°，按触点角度取进度
 */
public class ArcSeekBar extends View {

    public static final float START_ANGLE = 135;
    public static final float SWEEP_ANGLE = 270;
    public int max = 100;
    public int progress;
    public OnProgressChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();

    public ArcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(24);
    }

    public interface OnProgressChangeListener {
        void onStartTrackingTouch(ArcSeekBar seekBar);

        void onProgressChanged(ArcSeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(ArcSeekBar seekBar);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int value) {
        updateProgress(value, false);
    }

    private void updateProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(max, value));
        // An unchanged value causes no redraw and no callback, so dragging within one step stays
        // quiet.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) listener.onProgressChanged(this, value, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                // fall through: the touch point sets the progress too
            case MotionEvent.ACTION_MOVE:
                // With screen y pointing down, atan2 gives degrees clockwise from the 3 o'clock
                // direction, the same frame drawArc uses; the range is -180 to 180.
                double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
                // Adding 720 keeps the dividend positive before %. Straight up: an angle of -90
                // gives 495 % 360 = 135, so progress is round(135 / 270 * 100) = 50.
                float fromStart = (float) ((angle - START_ANGLE + 720) % 360);
                // The gap below the arc counts as its nearer end.
                if (fromStart > SWEEP_ANGLE) fromStart = fromStart > (SWEEP_ANGLE + 360) / 2 ? 0 : SWEEP_ANGLE;
                // The gap splits at 315, straight below the centre: 90° gives 315, which is not
                // above 315, so the value is max; 100° gives 325 and so 0.
                updateProgress(Math.round(fromStart / SWEEP_ANGLE * max), true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        // Always consumes the event, so move and up events keep coming for this gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Inset by the full stroke width so the round caps stay inside the view.
        arc.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE, false, paint);
        paint.setColor(Color.rgb(38, 157, 241));
        // Float math: progress 25 of 100 sweeps 67.5°.
        canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE * progress / max, false, paint);
    }
}
