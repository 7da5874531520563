/*
 * Stand-in for IndicatorSeekBar's listener (see IndicatorSeekBar): onSeeking while the progress
 * moves, onStartTrackingTouch when a touch starts, onStopTrackingTouch when it ends.
 */
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
