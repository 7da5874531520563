/*
 * Draws elapsed time at the left edge and remaining time at the right edge as mm:ss, sized to the
 * view's height. setTimes stores the times and, while playing, starts a MusicTimeCountdown over
 * the remaining time with a one-second interval. Each draw reports the elapsed time to the
 * registered TimeUpdateListener.
 */
package com.dorvorix.notification.lockscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MusicTimeView extends View {
    
    public String tag = "MusicTimeView";
    public Paint paint;
    public int viewWidth, viewHeight;
    
    public CountDownTimer timer;
    public long currentTime = 0;
    public long totalTime = 0;
    public long remainingTime = 0;
    public Rect textBounds = new Rect();

    public TimeUpdateListener timeUpdateListener;
    
    public MusicTimeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Typeface sfProLightFont = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextLight.otf");
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x99ffffff);
        paint.setTypeface(sfProLightFont);
    }
    
    /**
     * Cancels any previous timer first, so only one runs. For example, current 30000 and total
     * 200000 give 170000 remaining and a 170-second countdown. When not playing, no new timer is
     * started.
     */
    public final void setTimes(long current, long total, boolean playing) {
        synchronized (this) {
        currentTime = current;
        totalTime = total;
            remainingTime = totalTime - currentTime;
        if (timer != null) {
            timer.cancel();
        }
        if (playing) {
                timer = new MusicTimeCountdown(this, remainingTime, 1000);
            timer.start();
            }
        }
    }
    
    public CountDownTimer getCountDownTimer() {
        return timer;
    }
    
    /**
     * Minutes, then leftover seconds, so 83500 ms draws as 01:23. Text sits on a baseline one
     * pixel above the bottom.
     */
    @Override
    public void onDraw(Canvas canvas) {
        //draw current played duration
        canvas.drawText(
                String.format(
                        Locale.ENGLISH, "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(currentTime),
                        TimeUnit.MILLISECONDS.toSeconds(currentTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentTime))
                )
                , 0, viewHeight - 1, paint);
        
        //draw remaining duration
        textBounds.setEmpty();
        // Measured against a fixed template, so the remaining-time text starts at the same x
        // whatever digits it shows.
        paint.getTextBounds("-00:00", 0, 6, textBounds);
        canvas.drawText(
                "-" +
                        String.format(
                                Locale.ENGLISH, "%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(remainingTime),
                                TimeUnit.MILLISECONDS.toSeconds(remainingTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingTime))
                        )
                , viewWidth - textBounds.width() - 1, viewHeight - 1, paint);

        // Fires on every draw, so the listener follows redraws rather than a timer.
        if (timeUpdateListener != null) {
            timeUpdateListener.onPositionUpdate(currentTime);
        }
    }
    
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Text height follows the laid-out height, two pixels smaller.
        paint.setTextSize(viewHeight - 2);
    }

    public void setOnMusicTimeUpdate(TimeUpdateListener listener) {
        timeUpdateListener = listener;
    }

    public interface TimeUpdateListener {
        void onPositionUpdate(long position);
    }
}
