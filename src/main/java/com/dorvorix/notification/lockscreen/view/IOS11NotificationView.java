/*
 * A RecyclerView that shows stored notifications as a flat list of header, date-section, entry and
 * footer rows. It sends commands to the app's notification listener service by broadcast. On
 * construction it registers a receiver, builds the adapter over the items list and broadcasts a
 * list command; rows are loaded from NotificationRepository only when an ios11_data_changed event
 * arrives. Header clicks become remove broadcasts, each limited to this app's package. The
 * receiver stays registered until ACTION_UNREGISTER_ALL_CUSTOM_VIEW arrives or unregisterReceiver
 * is called.
 */
package com.dorvorix.notification.lockscreen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvorix.notification.lockscreen.db.NotificationRepository;
import com.dorvorix.notification.lockscreen.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import ios.notification.center.ui.adapter.IOS11Adapter;
import ios.notification.center.ui.model.NotificationData;
import ios.notification.center.ui.model.NotificationEntry;
import ios.notification.center.ui.model.NotificationFooter;
import ios.notification.center.ui.model.NotificationHeader;
import ios.notification.center.ui.model.NotificationItem;
import ios.notification.center.ui.model.NotificationSection;

public class IOS11NotificationView extends RecyclerView {
    /**
     * This is the same list instance given to the adapter in setupRecycler; loadData clears and
     * refills it in place, so the positions the header listener reads match the adapter's.
     */
    List<NotificationItem> items;
    private IOS11Adapter adapter;
    private Context context;
    private NotificationReceiver receiver;
    private NotificationRepository database;

    public IOS11NotificationView(Context context) {
        super(context);
        init(context);
    }


    public IOS11NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void setupHeaderListener() {
        adapter.setNotificationListener(new NotificationListenerAdapter(this));
        adapter.setHeaderClickListener(new IOS11Adapter.NotificationHeaderClickListener() {
            @Override
            public void onHeaderClick(int position) {
                // Collects the keys of the entry rows that directly follow the clicked row,
                // stopping at the first non-entry row or at the end. With rows Header, Section,
                // Entry, Entry, Section, Entry, a click at 1 collects rows 2 and 3. keys is sized
                // to the whole list as an upper bound and then trimmed to size.
                Toast.makeText(context, "Header : " + position, Toast.LENGTH_LONG).show();
                String[] keys = new String[items.size()];
                int size = 0;
                for (int i = position + 1; i < items.size(); i++) {
                    if (items.get(i).getType() != NotificationItem.TYPE_ENTRY)
                        break;
                    keys[size] = ((NotificationEntry) items.get(i)).getNotification().getKey();
                    size++;
                }
                String[] newKeys = new String[size];
                System.arraycopy(keys, 0, newKeys, 0, size);
                // Only a broadcast is sent; items itself is not changed here.
                removeNotifications(newKeys);
            }
        });
    }

    private void setupRecycler() {
        items = new ArrayList<>();
        // setupHeaderListener needs the adapter to exist, which is why it comes last.
        setLayoutManager(new LinearLayoutManager(context));
        adapter = new IOS11Adapter(items);
        setAdapter(adapter);
        // Animates the next layout change of this view.
        TransitionManager.beginDelayedTransition(IOS11NotificationView.this);
        setupHeaderListener();
    }

    private void registerReceiver() {
        receiver = new NotificationReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dorvorix.notification.NOTIFICATION_LISTENER");
        intentFilter.addAction("ACTION_UNREGISTER_ALL_CUSTOM_VIEW");
        // Registered on the given context, so the receiver outlives this view until
        // unregisterReceiver runs.
        context.registerReceiver(receiver, intentFilter);
    }

    private void loadData() {
        // Rebuilds the rows in order: one header, then a section row each time a notification's
        // label differs from the previous one's, then the entry itself, and finally one footer.
        // Labels Today, Today, Yesterday give Header, Section, Entry, Entry, Section, Entry,
        // Footer. Sections follow the loaded order, so a label that reappears later gets a second
        // section row.
        List<NotificationData> notifications = AppUtils.loadNotifications(context, database);
        items.clear();
        items.add(new NotificationHeader());
        String sectionTemp = "";
        for (NotificationData notification : notifications) {
            String section = AppUtils.getSectionLabel(notification.getPostTime(), context);
            if (!sectionTemp.equals(section)) {
                sectionTemp = section;
                items.add(new NotificationSection(sectionTemp));
            }
            items.add(new NotificationEntry(notification));
        }
        items.add(new NotificationFooter());
        adapter.setItems(items);
    }

    private void removeNotifications(String[] keys) {
        // setPackage limits delivery to receivers in this app; the keys array goes out as a single
        // extra.
        Intent intent = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER_SERVICE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", "remove_notifications");
        intent.putExtra("keys", keys);
        context.sendBroadcast(intent);
    }

    void removeNotification(String key) {
        // Single-key form of the same command, sent with a key extra instead of keys.
        Intent intent = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER_SERVICE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", "remove_notification");
        intent.putExtra("key", key);
        context.sendBroadcast(intent);
    }

    private void getData() {
        // Only asks the service to list notifications; nothing is loaded here, because items are
        // filled when the receiver gets ios11_data_changed.
        Intent intent = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER_SERVICE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", "list");
        context.sendBroadcast(intent);
    }

    void viewNotification(int id, String key) {
        Intent intent = new Intent("com.dorvorix.notification.NOTIFICATION_LISTENER_SERVICE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("command", "view_notification");
        intent.putExtra("id", id);
        intent.putExtra("key", key);
        context.sendBroadcast(intent);
    }


    /**
     * The receiver is registered before the list request, so a reply broadcast is not missed. The
     * adapter exists before any reply can reach loadData.
     */
    public void init(Context context) {
        this.context = context;
        database = NotificationRepository.getInstance(context);
        registerReceiver();
        setupRecycler();
        getData();
    }

    private class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.dorvorix.notification.NOTIFICATION_LISTENER":
                        String event = intent.getStringExtra("notification_event");
                        // onNotificationPosted only redraws the current rows, while
                        // ios11_data_changed reloads them from the repository; any other event is
                        // ignored.
                        switch (event) {
                            case "onNotificationPosted":
                                adapter.notifyDataSetChanged();
                                break;
                            case "ios11_data_changed":
                                loadData();
                                break;
                        }
                        break;
                    case "ACTION_UNREGISTER_ALL_CUSTOM_VIEW":
                        unregisterReceiver();
                        break;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Android throws when the receiver is not registered, so a second call, for example after
     * ACTION_UNREGISTER_ALL_CUSTOM_VIEW, only logs the exception.
     */
    public void unregisterReceiver() {
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
