/*
 * Shows a flat list of NotificationItem rows, choosing the layout from each item's getType and
 * casting the item to its subclass when binding. Every row is inflated through NotificationRows,
 * and entry rows are filled by NotificationRows.bindNotification. Click handlers capture the
 * position of the bind and read the listener fields only when clicked, so listeners set after
 * binding are still reached.
 */
package ios.notification.center.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvorix.notification.lockscreen.listener.NotificationEntryListener;

import java.util.List;

import ios.notification.center.ui.model.NotificationEntry;
import ios.notification.center.ui.model.NotificationItem;
import ios.notification.center.ui.model.NotificationSection;

import dorvorix.notification.lockscreen.R;

/**
 * The iOS 11 list: header, a section per day with its notifications, footer. A tap on a
 * notification reaches the listener's onOpenNotification(row), its clear button
 * onClearNotification(row); a section's clear button reaches onHeaderClick(row).
 */
public class IOS11Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is held by reference and not copied. Changes the caller makes show only after a
     * notify call.
     */
    private List<NotificationItem> items;
    private NotificationEntryListener notificationListener;
    private NotificationHeaderClickListener headerClickListener;

    public interface NotificationHeaderClickListener {
        void onHeaderClick(int position);
    }

    public IOS11Adapter(List<NotificationItem> items) {
        this.items = items;
    }

    public void setItems(List<NotificationItem> items) {
        this.items = items;
        // The new list is not compared with the old one, so every row is rebound.
        notifyDataSetChanged();
    }

    public void setNotificationListener(NotificationEntryListener listener) {
        notificationListener = listener;
    }

    public void setHeaderClickListener(NotificationHeaderClickListener listener) {
        headerClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's TYPE_* constant, which onCreateViewHolder maps to a layout.
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case NotificationItem.TYPE_SECTION:
                layout = R.layout.notification_section;
                break;
            case NotificationItem.TYPE_HEADER:
                layout = R.layout.notification_list_title;
                break;
            case NotificationItem.TYPE_FOOTER:
                layout = R.layout.notification_list_footer;
                break;
            // TYPE_ENTRY, and any unknown type, gets the notification row layout.
            default:
                layout = R.layout.notification_item;
                break;
        }
        return new NotificationRows.Holder(NotificationRows.inflate(parent, layout));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NotificationItem item = items.get(position);
        View view = holder.itemView;
        // TYPE_FOOTER has no case, so footer rows show exactly as inflated.
        switch (item.getType()) {
            case NotificationItem.TYPE_SECTION:
                ((TextView) view.findViewById(R.id.notification_section_label)).setText(((NotificationSection) item).getLabel());
                // The lambda captures position from this bind, so the listener receives the index
                // the row had at binding time.
                view.findViewById(R.id.notification_section_clear).setOnClickListener(v -> {
                    if (headerClickListener != null) {
                        headerClickListener.onHeaderClick(position);
                    }
                });
                break;
            case NotificationItem.TYPE_HEADER:
                // This list hides the header's clear-all button and binds nothing to it.
                view.findViewById(R.id.notification_clear_all).setVisibility(View.GONE);
                break;
            case NotificationItem.TYPE_ENTRY:
                // Relies on TYPE_ENTRY items being NotificationEntry instances, which is the type
                // NotificationEntry.getType returns.
                NotificationRows.bindNotification(view, ((NotificationEntry) item).getNotification(), v -> {
                    if (notificationListener != null) {
                        notificationListener.onOpenNotification(position);
                    }
                }, v -> {
                    if (notificationListener != null) {
                        notificationListener.onClearNotification(position);
                    }
                });
                break;
        }
    }
}
