package com.dorvorix.notification.lockscreen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.values.attrs.AttrsHolder;

/**
 * Keypad digit that draws its number, and an optional caption below it, on top of the image. It
 * scales in and out when its visibility changes.
 */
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
        paint = new Paint(1);
        // -1 is opaque white as an ARGB int. It is used when attrs is null or the color attribute
        // is absent.
        int textColor = -1;
        if (attrs != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, AttrsHolder.NumberImageView);
            // The indices 0 to 3 must follow the attribute order in AttrsHolder.NumberImageView.
            number = obtainStyledAttributes.getString(0);
            text = obtainStyledAttributes.getString(3);
            textColor = obtainStyledAttributes.getColor(2, -1);
            animateEnabled = obtainStyledAttributes.getBoolean(1, true);
            obtainStyledAttributes.recycle();
        }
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
     * i is the start delay in milliseconds. The scale-in takes 333 ms and decelerates.
     */
    public final void animateIn(int i) {
        animate().scaleX(1.0f).scaleY(1.0f).setDuration(333).setStartDelay((long) i).setInterpolator(new DecelerateInterpolator()).start();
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

    public void animateOut() {
        animate().scaleX(0.0f).scaleY(0.0f).setDuration(136).setStartDelay(0).setInterpolator(new AccelerateInterpolator()).start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        int i = this.viewWidth / 2;
        int textHeight;
        if (this.number != null) {
            // The digit is 55% of the view height, for example 110 px in a 200 px view.
            this.paint.setTextSize((float) (this.viewHeight * 0.55));
            Paint paint = this.paint;
            String str = this.number;
            paint.getTextBounds(str, 0, str.length(), this.textBounds);
            textHeight = this.textBounds.height();
            // "0" is centred vertically: with height 200 and text height 80, the baseline is 200 -
            // 60 = 140. Other digits sit higher, with the baseline at 80 + 40 = 120, leaving room
            // for the caption.
            if (this.number.equals("0")) {
                String str2 = this.number;
                float f = (float) i;
                int i2 = this.viewHeight;
                canvas.drawText(str2, f, (float) (i2 - ((i2 - textHeight) / 2)), this.paint);
            } else {
                canvas.drawText(this.number, (float) i, (float) (textHeight + (this.viewHeight / 5)), this.paint);
            }
        }
        String str3 = this.text;
        if (str3 == null || str3.isEmpty()) {
            return;
        }
        this.textBounds.setEmpty();
        // The caption is one eighth of the height with its baseline at four fifths, for example 25
        // px text at y 160 in a 200 px view.
        this.paint.setTextSize(this.viewHeight / 8.0f);
        Paint paint2 = this.paint;
        String str4 = this.text;
        paint2.getTextBounds(str4, 0, str4.length(), this.textBounds);
        canvas.drawText(this.text, (float) i, this.viewHeight * 4 / 5.0f, this.paint);
    }

    @Override
    public void onVisibilityChanged(View view, int i) {
        super.onVisibilityChanged(view, i);
        if (this.animateEnabled) {
            if (i == 0) {
                // number must parse as an integer when animation is enabled. Otherwise parseInt
                // throws. Delays step by digit group: 0 at 100 ms, then 7–9, 4–6 and 1–3, each 110
                // ms later.
                int parseInt = Integer.parseInt(this.number);
                if (parseInt == 0) {
                    animateIn(100);
                } else if (parseInt == 7 || parseInt == 8 || parseInt == 9) {
                    animateIn(220);
                } else if (parseInt == 4 || parseInt == 5 || parseInt == 6) {
                    animateIn(330);
                } else if (parseInt == 1 || parseInt == 2 || parseInt == 3) {
                    animateIn(440);
                }
            } else {
                // Scale is reset to zero on hide, so the next show grows in from nothing.
                setScaleX(0.0f);
                setScaleY(0.0f);
            }
        } else if (i == 0) {
            // A digit without animation is at full size as soon as it shows.
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }
}
