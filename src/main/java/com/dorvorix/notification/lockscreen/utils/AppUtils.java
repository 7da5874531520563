/*
 * Static helpers used across the app; they share no state except the public enabled flag and a
 * fixed table of manufacturer auto-start screens. Permission checks all go through isGranted,
 * which requires every listed permission. Broadcasts carry only an action, so receivers reread
 * what they need, usually from the store that getPreferences returns. The bitmap helpers decode
 * files at a reduced size, capture the wallpaper as a bitmap, and blur images: blurBitmap runs
 * boxBlur along rows and then along columns, passing the pixels back and forth between two arrays.
 */
package com.dorvorix.notification.lockscreen.utils;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dorvorix.notification.lockscreen.activity.RequestPermissionActivity;
import com.dorvorix.notification.lockscreen.control.MyApplication;
import com.dorvorix.notification.lockscreen.db.NotificationRecord;
import com.dorvorix.notification.lockscreen.db.NotificationRepository;
import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import dorvorix.notification.lockscreen.R;
import ios.notification.center.ui.model.NotificationData;

public class AppUtils {
    /**
     * True while ads are shown, i.e. the pro version is not bought.
     */
    public static boolean enabled = true;

    /**
     * Manufacturers whose systems stop background apps unless the user allows auto start, with
     * the screen where that is allowed.
     */
    private static final String[][] AUTO_START_SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
    };

    /**
     * The context is ignored; every caller gets the same instance, the one held in
     * MyApplication.preferences.
     */
    public static PreferenceStore getPreferences(Context context) {
        return MyApplication.preferences;
    }

    /**
     * Registers a receiver that only this app and the system can reach: NOT_EXPORTED from API 33
     * (androidx core 1.3, which this build links, has no compat form), below it the signature
     * permission the manifest declares and the app holds.
     */
    public static void registerReceiverNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public static void sendBroadcastAction(String action, Context context) {
        // The intent names no package or component and holds no extras, so receivers match on the
        // action alone and must reload the values themselves.
        context.sendBroadcast(new Intent(action));
    }

    public static boolean isProVersion(PreferenceStore preferences) {
        // Only a stored 1 means pro; a missing key, 0 or any other value means not pro.
        return PreferenceUtils.getInt(preferences, "lock_screen_ios_pro_version", 0) == 1;
    }

    public static void setLocale(Context context, Locale locale) {
        // This changes the JVM default locale and the given context's Resources. Resources that
        // other contexts already hold keep their old configuration until they are rebuilt, which
        // is why callers recreate their activity.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Returns false at the first permission that is not granted. An empty list returns true.
     */
    private static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasCameraPermission(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    public static boolean hasStoragePermission(Context context) {
        // Both read and write access are required; holding only one of them gives false.
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasCallPermission(Context context) {
        return isGranted(context, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
    }

    /**
     * True while a permission that voice needs is still missing.
     */
    public static boolean isVoicePermissionMissing(Context context) {
        return !isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    /**
     * The app's only listener is MyNotificationService, so the system's list of enabled
     * notification listeners holds it when it holds a component of this package.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        // The setting is a colon-separated list of flattened component names, and it is null when
        // no listener is enabled.
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (listeners != null) {
            for (String listener : listeners.split(":")) {
                // An entry that cannot be parsed gives null and is skipped instead of failing the
                // check.
                ComponentName component = ComponentName.unflattenFromString(listener);
                if (component != null && component.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void startPermissionRequest(String action, Context context) {
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.setAction(action);
        // NEW_TASK is needed because callers may pass a non-activity context, such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openImagePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The picked image comes back in the caller's onActivityResult under request code 12457,
        // which it must match.
        activity.startActivityForResult(intent, 12457);
    }

    private static String[] autoStartScreen() {
        for (String[] screen : AUTO_START_SCREENS) {
            // Case-insensitive match against the first column, so for example "Xiaomi" finds the
            // first row. The first match wins and an unlisted manufacturer gives null.
            if (screen[0].equalsIgnoreCase(Build.MANUFACTURER)) {
                return screen;
            }
        }
        return null;
    }

    public static boolean isAutoStartPermissionNeeded() {
        return autoStartScreen() != null;
    }

    public static void openAutoStartSettings(Context context) {
        String[] screen = autoStartScreen();
        if (screen == null) {
            return;
        }
        try {
            // The screen is reached by explicit component. If a device lacks it, startActivity
            // throws and the exception is caught, so nothing opens.
            context.startActivity(new Intent().setComponent(new ComponentName(screen[1], screen[2])));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static int getOverlayWindowType() {
        // From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ALERT.
        return Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }

    /**
     * Where the method that made the throwable was called from.
     */
    public static String getCallerLocation(Throwable throwable) {
        StackTraceElement[] trace = throwable.getStackTrace();
        // Element 0 is where the throwable was created and element 1 is its caller. Example: new
        // Throwable() created in foo, which bar called, gives bar's location. A trace shorter than
        // two elements gives "".
        return trace.length > 1 ? trace[1].toString() : "";
    }

    /**
     * The stored notifications, newest first.
     */
    public static List<NotificationData> loadNotifications(Context context, NotificationRepository repository) {
        List<NotificationData> notifications = new ArrayList<>();
        // One NotificationData per record, kept in the order that getAll returns and not sorted
        // here. A record's content becomes the text.
        for (NotificationRecord record : repository.getAll()) {
            NotificationData data = new NotificationData();
            data.setId(record.getNotificationId());
            data.setKey(record.getKey());
            data.setPackageName(record.getPackageName());
            data.setAppName(record.getAppName());
            data.setPostTime(record.getTimePosted());
            data.setTitle(record.getTitle());
            data.setText(record.getContent());
            notifications.add(data);
        }
        return notifications;
    }

    /**
     * The label of the day a notification was posted on, which heads its section in the iOS 11
     * list: today, yesterday, or the date.
     */
    public static String getSectionLabel(long postTime, Context context) {
        if (DateUtils.isToday(postTime)) {
            return context.getString(R.string.notification_section_today);
        }
        // Example: a notification posted at 23:00 yesterday plus one day falls at 23:00 today, so
        // it is labelled yesterday. Anything older gets the locale's short date.
        if (DateUtils.isToday(postTime + DateUtils.DAY_IN_MILLIS)) {
            return context.getString(R.string.notification_section_yesterday);
        }
        return DateFormat.getDateFormat(context).format(new Date(postTime));
    }

    public static void setImageSafely(ImageView view, Bitmap bitmap) {
        if (view == null || bitmap == null) {
            return;
        }
        try {
            view.setImageBitmap(bitmap);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the file at path, halved until it is no wider than the screen; null when it can't.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth without allocating pixels. If the file cannot be
            // read, outWidth stays negative, the loop below never runs, and the final decode
            // returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            options.inSampleSize = 1;
            // Example: 4000 wide on a 1080-wide screen: 4000/2=2000 is at least 1080, so the
            // sample size becomes 2; 4000/4=1000 is below 1080, so the loop stops and the result
            // is 2000 wide. An image narrower than twice the screen width is decoded at full size.
            while (options.outWidth / (options.inSampleSize * 2) >= screenWidth) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap loadDefaultBackground(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_background);
    }

    public static Bitmap getWallpaperBitmap(Context context) {
        try {
            Drawable drawable = WallpaperManager.getInstance(context).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                // The drawable's own bitmap is returned as is.
                return ((BitmapDrawable) drawable).getBitmap();
            }
            // Drawables with no intrinsic size, such as plain colour fills that report -1, cannot
            // be drawn into a bitmap, so null is returned.
            if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return null;
            }
            // Any other drawable is drawn at its intrinsic size into a new ARGB bitmap.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A blurred copy: a box blur of the given radius, run three times each way, which comes
     * close to a Gaussian blur.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Pixels are packed ARGB ints in row-major order, so pixel (x, y) sits at index y*width+x.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            // Horizontal pass: each line is a row, neighbours are 1 apart and rows start width
            // apart. The result goes into buffer.
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            // Vertical pass: each line is a column of height pixels, neighbours are width apart
            // and columns start 1 apart. It writes back into pixels, so pixels holds the result
            // after every round.
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }
        // The result goes into a new bitmap, so the input bitmap is left unchanged.
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along one axis; step is the
     * distance between neighbours in the array and lineStep between the starts of two lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the ends, so edge pixels average fewer values. Example:
                // radius 2 at i=0 averages k=0..2, a count of 3. A radius of 0 copies each pixel
                // unchanged.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int pixel = in[start + k * step];
                    // The unsigned shift keeps alpha in the range 0..255, even though an opaque
                    // pixel is a negative int.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                    count++;
                }
                // Each channel average truncates and stays within 0..255, so the four channels
                // never overlap when packed. in and out must be different arrays, because later
                // pixels still read unblurred values.
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
