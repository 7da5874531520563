/*
 * A RecyclerView that shows stored notifications grouped by app between fixed top, card and footer
 * rows. It talks to the app's notification listener service through package-limited broadcasts.
 * Construction registers a receiver, builds the adapter over a list holding only the top row, and
 * broadcasts a list command; an ios12_data_changed event later rebuilds every row through
 * updateData. groupItems and containsSection reorder the loaded notifications so each package
 * forms one run, and updateData folds each run into one NotificationGroup. scrollToTop relies on
 * the layoutManager created in setupRecycler.
 */
package com.dorvorix.notification.lockscreen.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvorix.notification.lockscreen.db.NotificationRepository;
import com.dorvorix.notification.lockscreen.listener.ScreenStateListener;
import com.dorvorix.notification.lockscreen.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ios.notification.center.ui.adapter.IOS12Adapter;
import ios.notification.center.ui.model.NotificationData;
import ios.notification.center.ui.model.NotificationGroup;

public class IOS12NotificationView extends RecyclerView {
    Context context;
    List<NotificationGroup> items;
    private IOS12Adapter adapter;
    private NotificationReceiver receiver;
    private ScreenStateListener swipeListener;
    private LinearLayoutManager layoutManager;
    private NotificationRepository database;

    public IOS12NotificationView(Context context) {
        super(context);
        init(context);
    }

    public IOS12NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    /**
     * Unlike removeNotification, this leaves the repository untouched and only sends the command.
     */
    final void removeAllNotifications() {
        Intent intent = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER_SERVICE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", "remove_all_notifications");
        context.sendBroadcast(intent);
    }


    private void setupSwipeListeners() {
        adapter.setNotificationListener(new IOS12NotificationListener(IOS12NotificationView.this));
        adapter.setSwipeListener(swipeListener);

    }

    private void setupRecycler() {
        // Starts with a single type-4 row at position 0, so that row shows before any data
        // arrives.
        items = new ArrayList<>();
        NotificationGroup group = new NotificationGroup();
        group.type = 4;
        group.position = 0;
        items.add(group);
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);

        adapter = new IOS12Adapter(context, items);
        setAdapter(adapter);
        TransitionManager.beginDelayedTransition(this);

        setupSwipeListeners();

    }

    private void registerReceiver() {
        receiver = new NotificationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dorvorix.notification.NOTIFICATION_LISTENER");
        intentFilter.addAction("ACTION_UNREGISTER_ALL_CUSTOM_VIEW");
        context.registerReceiver(receiver, intentFilter);
    }

    private List<NotificationGroup> updateData() {
        Log.d("notifdebug", "IOS12NotificationView :: updateData()");
        // A new list replaces items on each call rather than being cleared in place, and setItems
        // hands it to the adapter.
        items = new ArrayList<>();
        List<NotificationData> list = AppUtils.loadNotifications(context, database);
        List<NotificationData> notifications = groupItems(list);
        NotificationGroup top = new NotificationGroup();
        top.type = 4;
        top.position = 0;
        items.add(top);

        NotificationGroup musicCard = new NotificationGroup();
        musicCard.type = 6;
        musicCard.position = 1;
        items.add(musicCard);

        // position numbers the rows after the fixed ones. With no notifications, the footer gets 2
        // and no type-3 row is added; otherwise groups start at 3.
        int position = 2;
        if (notifications.size() > 0) {
            NotificationGroup title = new NotificationGroup();
            title.type = 3;
            title.position = 2;
            items.add(title);

            String sectionTemp = "";
            position = 3;
            for (NotificationData notification : notifications) {
                // Consecutive notifications of one package join one group, which relies on
                // groupItems having made each package contiguous. A group keeps its default type
                // until a second notification joins it, when the type becomes 2. For example, A1,
                // A2, B1 gives group A at 3 with two notifications and type 2, group B at 4, and
                // the footer at 5.
                if (!notification.getPackageName().equals(sectionTemp)) {
                    sectionTemp = notification.getPackageName();
                    NotificationGroup group = new NotificationGroup();
                    group.position = position;
                    group.notifications.add(notification);
                    items.add(group);
                    position++;
                } else {
                    items.get(items.size() - 1).notifications.add(notification);
                    items.get(items.size() - 1).type = 2;
                }
            }
        }
        NotificationGroup footer = new NotificationGroup();
        footer.type = 5;
        footer.position = position;
        items.add(footer);
        adapter.setItems(items);
        return items;
    }

    // Reorders the notifications so that those of one package follow each other,
    // packages in the order they first appear.
    private List<NotificationData> groupItems(List<NotificationData> list) {
        // Each outer pass appends every notification of sectionTemp in list order and picks as
        // next the first package not yet in the output. count reaches list.size() once every
        // package has had its pass. For A1, B1, A2, C1, the first pass picks A; then A1 and A2 are
        // added and B is picked; then B1 is added and C is picked; then C1, giving A1, A2, B1, C1.
        // Each package costs a full scan, and an empty list returns an empty list at once.
        List<NotificationData> notifications = new ArrayList<>();
        String sectionTemp = "";
        int count = 0;
        while (count < list.size()) {
            Iterator<NotificationData> iterator = list.iterator();
            String nextSection = sectionTemp;
            boolean first = true;
            while (iterator.hasNext()) {
                NotificationData notification = iterator.next();
                if (notification.getPackageName().equals(sectionTemp)) {
                    notifications.add(notification);
                    count++;
                    continue;
                }
                // first keeps only the earliest such package found in this pass.
                if (first && containsSection(notifications, notification.getPackageName())) {
                    nextSection = notification.getPackageName();
                    first = false;
                }
            }
            sectionTemp = nextSection;
        }
        return notifications;
    }


    void removeNotification(int id, String key) {
        try {
            // The repository row is deleted before the broadcast. If the delete throws, the
            // broadcast is skipped and the exception is only logged.
            database.deleteById(id);
            Intent intent = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER_SERVICE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("command", "remove_notification");
            intent.putExtra("key", key);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void removeNotifications(String[] keys) {
        // Keys-only removal: unlike removeNotification, nothing is deleted from the repository
        // here.
        Intent intent = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER_SERVICE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", "remove_notifications");
        intent.putExtra("keys", keys);
        context.sendBroadcast(intent);
    }

    // Returns true when no notification in the list belongs to the given section.
    private boolean containsSection(List<NotificationData> notifications, String section) {
        for (NotificationData notification : notifications) {
            if (notification.getPackageName().equals(section)) {
                return false;
            }
        }
        return true;
    }

    private void getData() {
        // Only requests the list; rows are rebuilt when the receiver gets ios12_data_changed.
        Intent intent = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER_SERVICE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", "list");
        context.sendBroadcast(intent);
    }


    /**
     * The receiver is registered before the list request so a reply is not missed, and the adapter
     * is built before getData sends that request.
     */
    public void init(Context context) {
        this.context = context;
        database = NotificationRepository.getInstance(context);
        registerReceiver();
        setupRecycler();
        getData();
    }

    public void setItemNotificationSwipeEvent(ScreenStateListener swipeToHomeListener) {
        // Stores the listener that setupSwipeListeners passes to the adapter.
        swipeListener = swipeToHomeListener;
    }

    public void scrollToTop() {
        // Offset 0 puts the first row flush with the top edge.
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    public void unregisterReceiver() {
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class NotificationReceiver extends BroadcastReceiver {

        @Override
        @SuppressLint("StaticFieldLeak")
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.dorvorix.notification.NOTIFICATION_LISTENER":
                        String event = intent.getStringExtra("notification_event");
                        // onNotificationPosted only redraws the current groups, while
                        // ios12_data_changed rebuilds them from the repository; any other event is
                        // ignored.
                        switch (event) {
                            case "onNotificationPosted":
                                Log.d("notifdebug", "IOS12NotificationView :: NotificationReceiver :: NOTIFY_ON_NOTIFICATION_POSTED");
                                adapter.notifyDataSetChanged();
                                break;
                            case "ios12_data_changed":
                                Log.d("notifdebug", "IOS12NotificationView :: NotificationReceiver :: NOTIFY_IOS_12_DATA_CHANGE");
                                updateData();
                                break;
                        }
                        break;
                    case "ACTION_UNREGISTER_ALL_CUSTOM_VIEW":
                        // Goes through the same guarded method, so a receiver that is already
                        // unregistered only logs.
                        unregisterReceiver();
                        break;
                }
            }
        }

    }
}
