/*
 * Gives a ConstraintLayout a layered background whose two GradientDrawable layers are sized to the
 * view's width and a density-based height. Each constructor calls setupBackground, which defers
 * the work with post, so getWidth is read after construction rather than during it.
 */
package com.dorvorix.notification.lockscreen.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.constraintlayout.widget.ConstraintLayout;

import dorvorix.notification.lockscreen.R;

public class ConstraintItemGroup extends ConstraintLayout {

    private Context context;

    public ConstraintItemGroup(Context context) {
        super(context);
        setupBackground(context);
    }

    public ConstraintItemGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupBackground(context);
    }

    public ConstraintItemGroup(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setupBackground(context);
    }

    public void setupBackground(Context context) {
        this.context = context;
        post(() -> {
            // Integer density bucket times 5
            int height = this.context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT * 5;

            // The layer list must contain layers with ids level_2 and level_3, and both must be
            // GradientDrawables, or the casts and setSize calls fail.
            LayerDrawable background = (LayerDrawable) this.context.getResources().getDrawable(R.drawable.notification_item_group_bg);
            GradientDrawable headLayer = (GradientDrawable) background.findDrawableByLayerId(R.id.level_2);
            GradientDrawable tailLayer = (GradientDrawable) background.findDrawableByLayerId(R.id.level_3);

            headLayer.setSize(getWidth(), height);
            tailLayer.setSize(getWidth(), height);

            setBackground(background);
        });
    }
}
