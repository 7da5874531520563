/*
 * Stand-in for IndicatorSeekBar's progress report (see IndicatorSeekBar).
 */
package com.warkiz.widget;

public class SeekParams {
}
