/*
 * Draws a 270-degree ring gauge, with the clamped percentage as large centered text and bottomText
 * near the bottom edge. setProgress and setBottomText store their value and invalidate, and all
 * geometry is recomputed from the current width and height in every onDraw.
 */
package com.dorvorix.notification.lockscreen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download's progress: an arc filled to the percentage, the percentage inside and a line of
 * text under it.
 */
public class ArcProgress extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * After setProgress this always holds a value from 0 to 100.
     */
    private int progress;
    private String bottomText = "";

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamps the input, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke scales with the width, so a 150 px view gets a 10 px stroke. The bounds are
        // inset by the stroke so the thick line is not clipped at the edges.
        float stroke = getWidth() / 15f;
        arcPaint.setStrokeWidth(stroke);
        arcBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // a 270° arc open at the bottom: grey track, white fill up to the progress
        arcPaint.setColor(0x66FFFFFF);
        // Angles run clockwise from three o'clock, so starting at 135 degrees and sweeping 270
        // ends the arc at 45 degrees, leaving a gap of 90 degrees centered at the bottom.
        canvas.drawArc(arcBounds, 135, 270, false, arcPaint);
        arcPaint.setColor(Color.WHITE);
        // The sweep scales with progress: progress 40 sweeps 270 × 40 / 100 = 108 degrees.
        canvas.drawArc(arcBounds, 135, 270 * progress / 100f, false, arcPaint);
        textPaint.setTextSize(getHeight() / 4f);
        // y is the text baseline, so the percentage sits just above the vertical center.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, textPaint);
        textPaint.setTextSize(getHeight() / 10f);
        // The bottom text's baseline sits one stroke width above the bottom edge.
        canvas.drawText(bottomText, getWidth() / 2f, getHeight() - stroke, textPaint);
    }
}
