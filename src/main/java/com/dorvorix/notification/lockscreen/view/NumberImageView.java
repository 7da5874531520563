/*
 * An image view that paints its own digit and optional caption on top of its image and scales
 * itself in and out. The digit, caption, colour and animation flag come from XML attributes. With
 * animation on, becoming visible scales the view from 0 to 1 after a delay chosen by the digit, so
 * 0 appears first, then 7-9, 4-6 and 1-3. Hiding snaps it to scale 0. With animation off it starts
 * at scale 0 and jumps to full size when shown.
 */
package com.dorvorix.notification.lockscreen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.values.attrs.AttrsHolder;

public class NumberImageView extends AppCompatImageView {
    
    public String TAG = "NumberImageView";
    public String number = "";
    public String text = "";
    public boolean animateEnabled = true;
    public Paint paint;
    public Rect textBounds;
    public int viewHeight;
    public int viewWidth = 0;

    public NumberImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        textBounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // White is used when attrs is null or the color attribute is absent.
        int textColor = Color.WHITE;
        if (attrs != null) {
            // Indexes 0 to 3 follow the attribute order declared for this styleable. getString
            // returns null for a missing attribute, which onDraw handles by skipping that line of
            // text.
            TypedArray array = context.obtainStyledAttributes(attrs, AttrsHolder.NumberImageView);
            number = array.getString(0);
            text = array.getString(3);
            textColor = array.getColor(2, Color.WHITE);
            animateEnabled = array.getBoolean(1, true);
            array.recycle();
        }
        // Loaded from the app assets on every construction. A missing file throws here and fails
        // the inflation.
        Typeface type = Typeface.createFromAsset(context.getAssets(),"fonts/SFRegular.otf");
        paint = new Paint();
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTypeface(type);
        paint.setTextAlign(Paint.Align.CENTER);
        if (!animateEnabled) {
            setScaleX(0.0f);
            setScaleY(0.0f);
        }
    }

    /**
     * delay is the start delay in milliseconds. The scale-in takes 333 ms and decelerates.
     */
    public final void animateIn(int delay) {
        animate().scaleX(1.0f).scaleY(1.0f).setDuration(333).setStartDelay(delay).setInterpolator(new DecelerateInterpolator()).start();
    }

    /**
     * Drops a pressed state left from the last touch.
     */
    public void resetState() {
        setPressed(false);
    }

    public String getNumber() {
        return this.number;
    }

    /**
     * Quicker than animateIn (136 ms against 333 ms) and accelerating, so buttons leave faster
     * than they arrive.
     */
    public void animateOut() {
        animate().scaleX(0.0f).scaleY(0.0f).setDuration(136).setStartDelay(0).setInterpolator(new AccelerateInterpolator()).start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        int centerX = this.viewWidth / 2;
        int textHeight;
        if (this.number != null) {
            // Digit size is 55% of the view height. With height 200 the size is 110.
            this.paint.setTextSize((float) (this.viewHeight * 0.55));
            this.paint.getTextBounds(this.number, 0, this.number.length(), this.textBounds);
            textHeight = this.textBounds.height();
            // "0" is centred vertically: with height 200 and glyph height 80 the baseline is 200 -
            // (120 / 2) = 140. Other digits sit higher, at 80 + 200 / 5 = 120, which leaves room
            // for the caption.
            if (this.number.equals("0")) {
                canvas.drawText(this.number, centerX, (float) (this.viewHeight - ((this.viewHeight - textHeight) / 2)), this.paint);
            } else {
                canvas.drawText(this.number, centerX, (float) (textHeight + (this.viewHeight / 5)), this.paint);
            }
        }
        if (this.text == null || this.text.isEmpty()) {
            return;
        }
        this.textBounds.setEmpty();
        // The caption is one eighth of the height and its baseline is at four fifths, so with
        // height 200 that is size 25 at y = 160, below the raised digit.
        this.paint.setTextSize(this.viewHeight / 8.0f);
        this.paint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
        canvas.drawText(this.text, centerX, this.viewHeight * 4 / 5.0f, this.paint);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (this.animateEnabled) {
            if (visibility == VISIBLE) {
                // With animation on, number must parse as an integer, otherwise this throws. A
                // digit outside 0 to 9 gets no animation and stays at scale 0.
                int digit = Integer.parseInt(this.number);
                if (digit == 0) {
                    animateIn(100);
                } else if (digit == 7 || digit == 8 || digit == 9) {
                    animateIn(220);
                } else if (digit == 4 || digit == 5 || digit == 6) {
                    animateIn(330);
                } else if (digit == 1 || digit == 2 || digit == 3) {
                    animateIn(440);
                }
            } else {
                // Any non-visible state snaps back to scale 0, so the next show animates from
                // nothing again.
                setScaleX(0.0f);
                setScaleY(0.0f);
            }
        } else if (visibility == VISIBLE) {
            // A digit without animation is at full size as soon as it shows.
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }
}
