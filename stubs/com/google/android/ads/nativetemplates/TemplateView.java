/*
 * Stand-in for the ad network's native ad template view: a plain, empty view that shows no ad.
 * No ad service is reached from this build.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
