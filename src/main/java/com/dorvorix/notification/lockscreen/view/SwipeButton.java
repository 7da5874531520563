/*
 * Draws a white, mostly opaque pill as the swipe handle, sized from the view's own bounds.
 */
package com.dorvorix.notification.lockscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SwipeButton extends View {
    public int width, height;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public SwipeButton(Context context, AttributeSet attrs) {
        super(context,attrs);
        paint.setAntiAlias(true);
        // #E6FFFFFF is white with alpha 0xE6, which is 230 of 255.
        paint.setColor(Color.parseColor("#E6FFFFFF"));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The pill spans 2/15 to 13/15 of the width and 12/15 to 13/15 of the height, so a 150x150
        // view gets a 110x10 bar whose top-left corner is at (20, 120).
        canvas.drawRoundRect(2*width/15.0F, 12*height/15.0F, 13*width/15.0F, 13*height/15.0F,height/2.0F,height/2.0F, paint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is cached on each layout for onDraw to use.
        width = getWidth();
        height = getHeight();
    }
}
