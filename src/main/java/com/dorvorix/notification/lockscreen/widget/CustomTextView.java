/*
 * Sets a bundled font on a text view at construction, chosen by an integer style attribute from
 * XML. Only the two-argument constructor is declared, so an AttributeSet (possibly null) is always
 * supplied.
 */
package com.dorvorix.notification.lockscreen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.res.values.attrs.AttrsHolder;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Typeface typeface;
        if (attributeSet != null) {
            TypedArray array = context.obtainStyledAttributes(attributeSet, AttrsHolder.CustomTextView);
            int style = array.getInt(0, 0);
            // Style 0, or an absent attribute (which defaults to 0), loads SFRegular. Style 1
            // loads SFProTextLight, 2 loads SFProTextUltralight, and any other value falls through
            // to SFProTextMedium.
            switch (style) {
                case 1:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextLight.otf");
                    break;
                case 2:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextUltralight.otf");
                    break;
                case 0:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFRegular.otf");
                    break;
                default:
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextMedium.otf");

            }
            setTypeface(typeface);
            array.recycle();
        } else {
            // With a null AttributeSet the regular font is used, the same as style 0.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SFRegular.otf");
            setTypeface(typeface);
        }
    }
}
