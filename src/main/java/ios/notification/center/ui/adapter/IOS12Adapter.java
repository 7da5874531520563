/*
 * Shows NotificationGroup rows keyed by their numeric type: single notifications; app groups whose
 * notifications are built as nested rows; a title with clear-all; an empty Space; a footer; and a
 * music card. Clicks reach NotificationActionListener with the adapter position and, for
 * notifications, the index within the group's list. The listener field is read at click time, so a
 * listener set after binding is still reached.
 */
package ios.notification.center.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvorix.notification.lockscreen.listener.NotificationActionListener;
import com.dorvorix.notification.lockscreen.listener.ScreenStateListener;
import com.dorvorix.notification.lockscreen.view.MediaPlayerView;

import java.util.List;

import ios.notification.center.ui.model.NotificationGroup;

import dorvorix.notification.lockscreen.R;

/**
 * The iOS 12 list, one row per NotificationGroup by its type (see NotificationGroup). The
 * listener hears: onClearAll, onClearGroup(row), onClearNotification(row, index) to clear one
 * notification, onOpenNotification(row, index) for a tap.
 */
public class IOS12Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Held by reference and not copied. setItems swaps the list and rebinds every row.
     */
    private List<NotificationGroup> items;
    private NotificationActionListener notificationListener;
    private ScreenStateListener swipeListener;

    public IOS12Adapter(Context context, List<NotificationGroup> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<NotificationGroup> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setNotificationListener(NotificationActionListener listener) {
        notificationListener = listener;
    }

    public void setSwipeListener(ScreenStateListener listener) {
        swipeListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The group's type field is the view type as it is, so onCreateViewHolder and
        // onBindViewHolder switch on the same numbers.
        return items.get(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 3:
                view = NotificationRows.inflate(parent, R.layout.notification_list_title);
                break;
            case 4:
                // Type 4 gets an empty Space, which has no layout params until they are set below.
                view = new Space(context);
                break;
            case 5:
                view = NotificationRows.inflate(parent, R.layout.notification_list_footer);
                break;
            case 6:
                // a wrap_content frame measures no GONE child, so a hidden card takes no room
                FrameLayout frame = new FrameLayout(context);
                // The card sits inside the frame so that the frame, as the holder's view, takes
                // RecyclerView params while the card keeps FrameLayout params.
                frame.addView(new MediaPlayerView(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view = frame;
                break;
            case 2:
                view = NotificationRows.inflate(parent, R.layout.notification_group);
                break;
            // Type 1, and any unknown type, gets the single notification layout.
            default:
                view = NotificationRows.inflate(parent, R.layout.notification_item);
                break;
        }
        // rows built here fill the width; inflated rows keep their layout's params and margins
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new NotificationRows.Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NotificationGroup group = items.get(position);
        View view = holder.itemView;
        switch (group.type) {
            // A single row shows its group's first notification, so its list must hold at least
            // one entry.
            case 1:
                bindNotification(view, position, 0);
                break;
            case 2:
                view.findViewById(R.id.notification_group_clear).setOnClickListener(v -> {
                    if (notificationListener != null) {
                        notificationListener.onClearGroup(position);
                    }
                });
                LinearLayout list = view.findViewById(R.id.notification_group_list);
                // A recycled holder still holds the previous group's rows. Without this call, rows
                // would pile up on each bind.
                list.removeAllViews();
                for (int i = 0; i < group.notifications.size(); i++) {
                    // Inflating against the list gives each row LinearLayout params; attachToRoot
                    // is false, so the row is added explicitly below.
                    View row = NotificationRows.inflate(list, R.layout.notification_item);
                    // Each nested row reports the group's position together with its own index i.
                    bindNotification(row, position, i);
                    list.addView(row);
                }
                break;
            case 3:
                view.findViewById(R.id.notification_clear_all).setOnClickListener(v -> {
                    if (notificationListener != null) {
                        notificationListener.onClearAll();
                    }
                });
                break;
            case 6:
                ((MediaPlayerView) ((FrameLayout) view).getChildAt(0)).refreshState();
                break;
        }
    }

    /**
     * Looks up the notification by row and index, and both click lambdas capture the same pair.
     */
    private void bindNotification(View row, int position, int index) {
        NotificationRows.bindNotification(row, items.get(position).notifications.get(index), v -> {
            if (notificationListener != null) {
                notificationListener.onOpenNotification(position, index);
            }
        }, v -> {
            if (notificationListener != null) {
                notificationListener.onClearNotification(position, index);
            }
        });
    }
}
