/*
 * Helpers shared by both list adapters: a ViewHolder that caches no views, inflation that takes
 * layout params from the parent without attaching the view, and binding of a notification row.
 * Binding sets the row's app name, title and text, plus a post time shown relative to now at
 * minute resolution, so a post 300000 ms old reads as five minutes ago.
 */
package ios.notification.center.ui.adapter;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ios.notification.center.ui.model.NotificationData;

import dorvorix.notification.lockscreen.R;

/**
 * Row views that both notification lists share.
 */
final class NotificationRows {

    /**
     * Because nothing is cached, the adapters look child views up by id on every bind.
     */
    static final class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    static View inflate(ViewGroup parent, int layout) {
        // attachToRoot is false because RecyclerView and LinearLayout attach rows themselves; the
        // parent only supplies LayoutParams.
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    /**
     * Fills a notification_item view; a tap on it runs onTap, its clear button runs onClear.
     */
    static void bindNotification(View row, NotificationData data, View.OnClickListener onTap, View.OnClickListener onClear) {
        ((TextView) row.findViewById(R.id.notification_app_name)).setText(data.getAppName());
        ((TextView) row.findViewById(R.id.notification_time)).setText(
                DateUtils.getRelativeTimeSpanString(data.getPostTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        ((TextView) row.findViewById(R.id.notification_title)).setText(data.getTitle());
        ((TextView) row.findViewById(R.id.notification_content)).setText(data.getText());
        // Setting a new listener replaces the one from the row's previous bind, which matters for
        // recycled rows.
        row.setOnClickListener(onTap);
        row.findViewById(R.id.notification_clear).setOnClickListener(onClear);
    }
}
