package com.dorvorix.notification.lockscreen.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvorix.notification.lockscreen.testing.Grants;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start: MyApplication, then SplashScreen, which opens the next screen after 5 s.
 * README: run this class alone to start the app and print the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private String screenOpenedAfterSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashScreen opened " + next.getComponent().getShortClassName());
        return next.getComponent().getClassName();
    }

    @Test
    public void opensOnboardingWhilePermissionsAreMissing() {
        Grants.camera();
        assertEquals(RequestActivity.class.getName(), screenOpenedAfterSplash());
    }

    @Test
    public void opensSettingsWhenNotificationAccessAndCameraAreGranted() {
        Grants.notificationAccess();
        Grants.camera();
        assertEquals(SettingsActivity.class.getName(), screenOpenedAfterSplash());
    }
}
