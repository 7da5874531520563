/*
 * Stand-in for IndicatorSeekBar's listener (see IndicatorSeekBar): onSeeking while the progress
 * moves, a when a touch starts, b when it ends.
 */
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void a(IndicatorSeekBar seekBar);

    void b(IndicatorSeekBar seekBar);
}
