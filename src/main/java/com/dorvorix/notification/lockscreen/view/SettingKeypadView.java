/*
 * Turns a RecyclerView into a three-column keypad grid backed by KeypadAdapter. Both constructors
 * go through setupKeypad. The key listener is handed to the adapter, so setKeypadViewListener
 * needs setupKeypad to have run first.
 */
package com.dorvorix.notification.lockscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.keypad.KeypadAdapter;

import com.dorvorix.notification.lockscreen.listener.PassCodeKeyListener;

import dorvorix.notification.lockscreen.R;

public class SettingKeypadView extends RecyclerView {
    KeypadAdapter keypadAdapter;
    GridLayoutManager keypadLayoutManager;

    public SettingKeypadView(Context context) {
        super(context);
        setupKeypad(context);
    }

    public SettingKeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupKeypad(context);
    }

    private void setupKeypad(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // For example, 2160 px of height gives 20 px of padding, and the adapter gets 160 and 20.
        int padding = displayMetrics.heightPixels / 108;
        // Padding goes only on the left and bottom sides.
        setPadding(padding, 0, 0, padding);
        setBackgroundColor(getResources().getColor(R.color.setting_keypad_background));
        setVerticalFadingEdgeEnabled(false);
        this.keypadAdapter = new KeypadAdapter(context, padding * 8, padding);
        this.keypadLayoutManager = new GridLayoutManager(context, 3);
        setAdapter(this.keypadAdapter);
        setLayoutManager(this.keypadLayoutManager);
    }

    public void setKeypadViewListener(PassCodeKeyListener passCodeKeyListener) {
        this.keypadAdapter.setKeypadListener(passCodeKeyListener);
    }
}
