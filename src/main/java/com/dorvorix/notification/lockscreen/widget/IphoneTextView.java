/*
 * Text view that loads a font file from the app's assets and applies it in every constructor, so
 * each instance creates its own Typeface.
 */
package com.dorvorix.notification.lockscreen.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class IphoneTextView extends AppCompatTextView {
    public IphoneTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public IphoneTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public IphoneTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    /**
     * Public, so the asset font can be applied again later, for example with another Context's
     * assets.
     */
    public void applyFont(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFRegular.otf");
        setTypeface(typeface);
    }
}
