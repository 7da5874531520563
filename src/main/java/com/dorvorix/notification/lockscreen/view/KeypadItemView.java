/*
 * Builds one keypad key whose height, margins and text sizes all derive from the pixel sizes given
 * at construction.
 */
package com.dorvorix.notification.lockscreen.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorvorix.notification.lockscreen.R;

public class KeypadItemView extends LinearLayout {

    public KeypadItemView(Context context, int itemSize, int margin) {
        super(context);
        setupLayout(context, itemSize, margin);
    }

    private void setupLayout(Context context, int itemSize, int margin) {
        inflate(context, R.layout.item_setting_keypad, this);
        LinearLayout itemLayout = findViewById(R.id.setting_keypad_item);
        TextView item_number = findViewById(R.id.setting_keypad_number);
        TextView item_alphabet = findViewById(R.id.setting_keypad_alphabet);

        // The height and margins are changed in place on the existing layout params. The left and
        // bottom margins are always 0.
        itemLayout.getLayoutParams().height = itemSize;
        ((ViewGroup.MarginLayoutParams) itemLayout.getLayoutParams()).setMargins(0, margin, margin, 0);

        // setTextSize takes sp, so dividing by scaledDensity keeps the digit at 45% of itemSize in
        // pixels. For example, itemSize 200 with scaledDensity 2.0 gives 45sp, drawn at 90px.
        item_number.setTextSize((float) (itemSize * 0.45 / getResources().getDisplayMetrics().scaledDensity));
        item_alphabet.setTextSize((float) (itemSize * 0.18 / getResources().getDisplayMetrics().scaledDensity));
    }
}
