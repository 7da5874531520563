/*
 * Builds a settings row from item_control_center_setting and configures it from XML attributes.
 * These set a title, an optional tinted icon, and a switch, content text and next arrow that are
 * made visible when their flags are set. All setup happens once in init. Afterwards, callers reach
 * the switch through getSwitchBtn or set its checked state with setSwitchEnable.
 */
package com.dorvorix.notification.lockscreen.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.res.values.attrs.AttrsHolder;

import dorvorix.notification.lockscreen.R;

public class ControlCenterSettingItem extends RelativeLayout {

    private String title, content;
    private boolean showSwitch, showContent, showNext;
    private Drawable icon;
    private int iconTint;

    private ImageView iconView;
    private TextView titleView;
    private SwitchButton switchButton;
    private TextView contentView;
    private ImageView nextButton;

    /**
     * Inflates the layout as the XML constructor does, with no attributes read.
     */
    public ControlCenterSettingItem(Context context) {
        super(context);
        init(context, null);
    }

    public ControlCenterSettingItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.item_control_center_setting, this,true);

        iconView = findViewById(R.id.control_setting_item_icon);
        titleView = findViewById(R.id.control_setting_item_title);
        switchButton = findViewById(R.id.control_setting_item_switch_btn);
        contentView = findViewById(R.id.control_setting_item_content);
        nextButton = findViewById(R.id.control_setting_item_btn_next);

        // Without an AttributeSet nothing is read: the title is null, every flag stays false, no
        // icon is set, and the layout's own defaults remain.
        TypedArray attrs = attributeSet != null ?
                context.obtainStyledAttributes(attributeSet, AttrsHolder.ControlCenterSettingItem) : null;

        if (attrs != null) {
            // These indices point into the AttrsHolder.ControlCenterSettingItem array passed to
            // obtainStyledAttributes, so they must follow its order.
            title = attrs.getString(5);
            showSwitch = attrs.getBoolean(2, false);
            showContent = attrs.getBoolean(3, false);
            showNext = attrs.getBoolean(1, false);
            if (showContent) {
                // Content text is read only when showContent is true. Otherwise it stays null and
                // is never displayed.
                content = attrs.getString(6);
            }
            icon = attrs.getDrawable(4);
            // Transparent serves as the no-tint marker. Both the default and an explicitly
            // transparent tint leave the icon untinted below.
            iconTint = attrs.getColor(0, getResources().getColor(android.R.color.transparent));

            // Recycled once every value has been copied into fields, so the TypedArray must not be
            // read after this.
            attrs.recycle();
        }

        titleView.setText(title);
        if (showSwitch) {
            switchButton.setVisibility(View.VISIBLE);
        }
        if (showContent) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }
        if (icon != null) {
            iconView.setImageDrawable(icon);

            if (iconTint != getResources().getColor(android.R.color.transparent)) {
                ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(iconTint));
            }
        }
        if (showNext) {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    public SwitchButton getSwitchBtn() {
        return switchButton;
    }

    /**
     * Any exception from setChecked is discarded, so a failed update gives the caller no signal.
     */
    public void setSwitchEnable(boolean enable) {
        try {
            switchButton.setChecked(enable);
        } catch (Exception ignored) {
        }
    }

}
