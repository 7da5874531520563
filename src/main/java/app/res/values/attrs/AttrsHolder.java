package app.res.values.attrs;

import dorvorix.notification.lockscreen.R;

/**
 * The styleables of the app's custom views; res/values/attrs.xml declares each one's attributes
 * in the order of the indices that the views read.
 */
public final class AttrsHolder {
    public static final int[] ClickZoomAnimation = R.styleable.ClickZoomAnimation;
    public static final int[] ControlCenterSettingItem = R.styleable.ControlCenterSettingItem;
    public static final int[] CustomTextView = R.styleable.CustomTextView;
    public static final int[] CustomizeScrollView = R.styleable.CustomizeScrollView;
    public static final int[] NumberImageView = R.styleable.NumberImageView;
    public static final int[] OverScrollLayout = R.styleable.OverScrollLayout;
}
