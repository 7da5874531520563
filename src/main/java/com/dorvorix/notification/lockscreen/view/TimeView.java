/*
 * Draws the current time with the date beneath it, centered in the view, with both text sizes
 * taken from the view's height and then shrunk to fit its width. While the view is attached to a
 * window, its TimeReceiver is registered for minute ticks, clock changes and zone changes, and it
 * is unregistered on detach. No time is stored: each onDraw reads the clock again, so a redraw
 * request is all that is needed to bring the clock up to date.
 */
package com.dorvorix.notification.lockscreen.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import java.util.Date;

/**
 * The lock screen's clock: the current time, large, with the date under it. TimeReceiver redraws
 * it each minute and when the time or zone changes.
 */
public class TimeView extends View {
    private final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint datePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One receiver is created with the view and reused on every attach and detach.
     */
    private final TimeReceiver timeReceiver = new TimeReceiver(this);

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        timePaint.setColor(Color.WHITE);
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextUltralight.otf"));
        datePaint.setColor(Color.WHITE);
        datePaint.setTextAlign(Paint.Align.CENTER);
        datePaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SFRegular.otf"));
    }

    /**
     * There is nothing to store. Invalidating is enough because onDraw formats a new Date each
     * time it runs.
     */
    public void updateTime() {
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ACTION_TIME_TICK is only delivered to receivers registered in code, which is why
        // registration happens on attach rather than elsewhere.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(timeReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This must pair with the registration in onAttachedToWindow, because unregisterReceiver
        // throws for a receiver that is not registered.
        getContext().unregisterReceiver(timeReceiver);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Date now = new Date();
        // getTimeFormat follows the user's 12-hour or 24-hour setting.
        String time = DateFormat.getTimeFormat(getContext()).format(now);
        String date = DateFormat.format("EEEE, MMMM d", now).toString();
        // the time takes the upper three quarters, the date the rest, each narrowed to the view's width
        timePaint.setTextSize(getHeight() * 0.7f);
        datePaint.setTextSize(getHeight() * 0.18f);
        fitWidth(timePaint, time);
        fitWidth(datePaint, date);
        // drawText places the baseline at y. For example, with a height of 200, the time is drawn
        // at size 140 on a baseline at 140, and the date at size 36 on a baseline at 190.
        canvas.drawText(time, getWidth() / 2f, getHeight() * 0.7f, timePaint);
        canvas.drawText(date, getWidth() / 2f, getHeight() * 0.95f, datePaint);
    }

    /**
     * Shrinks the text size in proportion to the overflow and never enlarges it. For example, with
     * a view width of 300 and text measuring 400 at size 140, the new size is 140 × 300 / 400 =
     * 105.
     */
    private void fitWidth(Paint paint, String text) {
        float width = paint.measureText(text);
        if (width > getWidth()) {
            paint.setTextSize(paint.getTextSize() * getWidth() / width);
        }
    }
}
