/*
 * Draws a lock-screen status row with the carrier name and its signal bars, a wifi icon and the
 * battery level with its icon. The constructor inflates the layout, finds the three views and the
 * system services, starts the signal-strength listener, registers one broadcast receiver and
 * paints the first battery, wifi and carrier state. The update methods read current state each
 * time, so they can be called again at any moment. The signal listener follows window attach and
 * detach, but the view never unregisters the broadcast receiver itself, so its owner has to call
 * unregisterBatteryReceiver.
 */
package com.dorvorix.notification.lockscreen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;
import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.widget.CustomTextView;

import java.util.Objects;

import dorvorix.notification.lockscreen.R;

public class NotificationBarView extends ConstraintLayout {
    /**
     * Read twice: the battery-percentage switch in updateBattery and the carrier name in
     * loadCarrierName.
     */
    public PreferenceStore preferences;

    public Context context;

    public AppCompatImageView wifiIcon;
    WifiManager wifiManager;
    public CustomTextView batteryView;
    public  CustomTextView carrierView;
    public BatteryManager batteryManager;
    TelephonyManager telephonyManager;
    /**
     * Built as the field is initialised, before the constructor body runs. This one instance is
     * what register and unregister both use, so replacing it between the two calls would leave the
     * first receiver registered.
     */
    private BroadcastReceiver batteryReceiver = new StatusReceiver(this);
    private PhonecallStrengthListener phonecallStrengthListener;

    public NotificationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            removeAllViews();
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Attaching to this view must come before the findViewById calls below, which look for ids
        // inside this layout.
        LayoutInflater.from(context).inflate(R.layout.notification_bar, this, true);
        this.context = context;
        preferences = AppUtils.getPreferences(this.context);
        wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.carrierView = findViewById(R.id.carrier);
        this.wifiIcon = findViewById(R.id.wifi_icon);
        this.batteryView = findViewById(R.id.battery);

        // Only start and end get the margin; top and bottom padding stay zero.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.notification_bar_margin_start_end);

        setPadding(padding,0,padding,0);

        phonecallStrengthListener = new PhonecallStrengthListener();
        // Listening starts here and again in onAttachedToWindow, so the icon updates even before
        // the view is attached.
        telephonyManager.listen(phonecallStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        //Initial Battery and Wifi
        batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        registerBatteryReceiver();
        updateWifiIcon();
        loadCarrierName();
        
    }

    /**
     * Each branch takes the first bucket whose upper bound is at least the percent, so 45 uses the
     * 50 icon and 3 uses the 0 icon. A value above 100 changes the text but leaves the previous
     * icon. Exceptions are printed and swallowed.
     */
    public final void updateBattery(boolean charging, int percent) {
        try {
            if (this.batteryView != null) {
                // A setting value of 1 hides the percentage text
                this.batteryView.setText(PreferenceUtils.getInt(this.preferences, "sb_battery_percentage", 0) == 1 ? "" : String.format("%s%%", String.valueOf(percent)));
                if (charging) {
                    if (percent <= 5) {
                        this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_0, 0);
                    } else if (percent <= 10) {
                        this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_10, 0);
                    } else if (percent <= 20) {
                        this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_20, 0);
                    } else if (percent <= 30) {
                        this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_30, 0);
                    } else if (percent <= 40) {
                        this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_40, 0);
                    } else if (percent <= 50) {
                        this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_50, 0);
                    } else if (percent <= 60) {
                        this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_60, 0);
                    } else if (percent <= 70) {
                        this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_70, 0);
                    } else if (percent <= 80) {
                        this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_80, 0);
                    } else if (percent <= 90) {
                        this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_90, 0);
                    } else if (percent <= 100) {
                        this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_charging_100, 0);
                    }
                    return;
                }
                if (percent <= 5) {
                    this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_0, 0);
                } else if (percent <= 10) {
                    this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_10, 0);
                } else if (percent <= 20) {
                    this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_20, 0);
                } else if (percent <= 30) {
                    this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_30, 0);
                } else if (percent <= 40) {
                    this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_40, 0);
                } else if (percent <= 50) {
                    this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_50, 0);
                } else if (percent <= 60) {
                    this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_60, 0);
                } else if (percent <= 70) {
                    this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_70, 0);
                } else if (percent <= 80) {
                    this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_80, 0);
                } else if (percent <= 90) {
                    this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_90, 0);
                } else if (percent <= 100) {
                    this.batteryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_battery_100, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerBatteryReceiver() {
        try {
            // One filter covers battery, wifi RSSI, wifi state and a custom action, so a single
            // receiver handles all of them.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
            intentFilter.addAction("android.net.wifi.RSSI_CHANGED");
            intentFilter.addAction("android.net.wifi.STATE_CHANGE");
            intentFilter.addAction("ACTION_REMOVE_ALL_RECEIVER");
            // BATTERY_CHANGED is a sticky broadcast, so registering returns the latest battery
            // intent at once, and that intent gives the first paint.
            Intent batteryIntent = this.context.registerReceiver(this.batteryReceiver, intentFilter);
            if (batteryIntent != null && Objects.equals(batteryIntent.getAction(), "android.intent.action.BATTERY_CHANGED") && this.batteryManager != null) {
                // Only BATTERY_STATUS_CHARGING counts as charging, so a full or discharging
                // battery gets the plain icon. The percent comes from the capacity property, not
                // from the intent's level extras. Any exception, including a failed registration,
                // is dropped without a trace.
                updateBattery(batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING,
                        this.batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
            }
        } catch (Exception ignored) {
        }
    }

    public void loadCarrierName(){
        // Uses the saved carrier text, or the string resource when nothing is saved.
        String carrierName = PreferenceUtils.getString(preferences, "db_edit_carrier_name", this.context.getString(R.string.setting_edit_carrier_edt));
        this.carrierView.setText(carrierName);
    }

    public void unregisterBatteryReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is ignored, so a second call or a call before registering does nothing.
            this.context.unregisterReceiver(this.batteryReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }


    /**
     * Wifi off, or no WifiManager, hides the icon. Connected to a network shows it with a bar icon
     * for the RSSI level. Not connected hides it. Exceptions are printed and swallowed.
     */
    public void updateWifiIcon() {
        try {
            if (this.wifiIcon != null) {
                if (wifiManager != null && wifiManager.isWifiEnabled()) {
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    // With no connection info the method returns without changing visibility, so
                    // the icon keeps whatever state it had.
                    if (connectionInfo == null) {
                        return;
                    }
                    // A network id of -1 means the device is not associated with any network,
                    // which falls through to GONE below.
                    if (connectionInfo.getNetworkId() != -1) {
                        this.wifiIcon.setVisibility(View.VISIBLE);
                        // calculateSignalLevel with 4 levels gives 0 to 3; for example, level 2
                        // shows ic_wifi_2. Any other value returns with the view visible but the
                        // image unchanged.
                        int level = WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 4);
                        if (level != 0) {
                            if (level != 1) {
                                if (level != 2) {
                                    if (level != 3) {
                                        return;
                                    }
                                    this.wifiIcon.setImageResource(R.drawable.ic_wifi_3);
                                    return;
                                }
                                this.wifiIcon.setImageResource(R.drawable.ic_wifi_2);
                                return;
                            }
                            this.wifiIcon.setImageResource(R.drawable.ic_wifi_1);
                            return;
                        }
                        this.wifiIcon.setImageResource(R.drawable.ic_wifi_0);
                        return;
                    }
                    this.wifiIcon.setVisibility(GONE);
                    return;
                }
                this.wifiIcon.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the signal updates that onDetachedFromWindow stopped.
        telephonyManager.listen(phonecallStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Off screen the bar stops hearing the signal, so nothing holds on to it once it is dropped;
     * onAttachedToWindow starts it again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        telephonyManager.listen(phonecallStrengthListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Turns the GSM signal strength into 1 to 4 bars on the carrier icon. For example, 20 gives 4,
     * 12 or 15 gives 3, 5 or 10 gives 2 and 1 or 3 gives 1.
     */
    public class PhonecallStrengthListener extends PhoneStateListener {
       /**
        * Holds the last reading received; a new one replaces it on every callback.
        */
       int gsmSignal = 0;
        public PhonecallStrengthListener() {
        }
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // The four ranges below cover every int, so each callback sets one of the four bar
            // icons.
            this.gsmSignal = signalStrength.getGsmSignalStrength();
            if (this.gsmSignal > 15) {
                setLevelSignal(4);
                return;
            } else if (gsmSignal > 10 && gsmSignal <= 15) {
                setLevelSignal(3);
                return;
            } else if (gsmSignal <= 10 && gsmSignal > 3) {
                setLevelSignal(2);
                return;
            } else if (gsmSignal <= 3) {
                setLevelSignal(1);
                return;
            } else {
                return;
            }
        }
    }
    /**
     * The icon goes on the left of the carrier text. A level outside 1 to 4 leaves the current
     * icon in place.
     */
    public void setLevelSignal(int level){
        switch (level) {
            case 1:
                this.carrierView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_1, 0, 0, 0);
                return;
            case 2:
                this.carrierView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_2, 0, 0, 0);
                return;
            case 3:
                this.carrierView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_3, 0, 0, 0);
                return;
            case 4:
                this.carrierView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_signal_4, 0, 0, 0);
                return;
            default:
                return;
        }
    }
}
