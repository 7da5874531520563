/*
 * Button that applies a font loaded from the app's assets in each constructor, except in the
 * layout editor's edit mode, where the default font stays.
 */
package com.dorvorix.notification.lockscreen.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class MyButton extends androidx.appcompat.widget.AppCompatButton {

    public MyButton(Context context) {
        super(context);
        applyFont();
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public MyButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    /**
     * Loads a new Typeface from the asset on every call; isInEditMode is true only in design
     * tools, so on a device the asset font is set.
     */
    private void applyFont() {
        if (this.isInEditMode()) {
            return;
        }

        final Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SFRegular.otf");
        setTypeface(myTypeface);
    }
}
