package com.dorvorix.notification.lockscreen.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The broadcasts the app under test has sent.
 */
public final class Broadcasts {
    /** The newest one, or null when none was sent. */
    public static Intent last() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    public static String lastAction() {
        Intent last = last();
        return last == null ? null : last.getAction();
    }
}
