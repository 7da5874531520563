package com.dorvorix.notification.lockscreen.testing;

import android.content.Context;
import android.view.View;

import com.dorvorix.notification.lockscreen.view.LockScreenView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The windows the lock screen service has put on screen.
 */
public final class LockOverlays {
    /** The lock overlays among the windows (the rate dialog has its own). */
    public static List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window instanceof LockScreenView) {
                overlays.add(window);
            }
        }
        return overlays;
    }
}
