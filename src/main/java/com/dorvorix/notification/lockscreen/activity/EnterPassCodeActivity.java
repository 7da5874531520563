/*
 * Runs a numeric passcode screen in three modes taken from the "action" extra: 0 checks the stored
 * code and opens FingerprintAndPassCodeActivity on a match, 1 checks the old code and then
 * switches to setting a new one, and 2 asks for a new code twice and saves it. Keypad presses
 * arrive through onKeyPressed and onKeyCleared, which fill enteredPasscode and light the matching
 * dot in passcodeContainer. The stored code is read once in onCreate from the "db_passcode_key"
 * preference as a digit string, and its length sets the number of dots. In mode 2 the options
 * sheet picks 4, 5 or 6 digits by rebuilding the dot row.
 */
package com.dorvorix.notification.lockscreen.activity;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;
import com.dorvorix.notification.lockscreen.listener.PassCodeKeyListener;
import com.dorvorix.notification.lockscreen.utils.AppUtils;
import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;
import com.dorvorix.notification.lockscreen.utils.ShakeInterpolator;
import com.dorvorix.notification.lockscreen.view.SettingKeypadView;
import com.dorvorix.notification.lockscreen.widget.IosSheetDialog;
import com.dorvorix.notification.lockscreen.widget.IosSheetDialog.SheetItem;

import lockscreen.ios.app.core.base.BaseActivity;

import java.util.ArrayList;

import dorvorix.notification.lockscreen.R;

/**
 * Mode state lives in action, and the four digit lists below hold the stored code, the entry in
 * progress and the two entries of a new code that must match before it is saved.
 */
public class EnterPassCodeActivity extends BaseActivity implements PassCodeKeyListener, View.OnClickListener {

    TextView warningText;
    public PreferenceStore preferences;
    Context context;
    private LinearLayout passcodeContainer;
    private TextView enterPasswordText;

    /**
     * Stored code as single digits, filled in onCreate; when nothing is stored it stays empty, so
     * in modes 0 and 1 no full entry can equal it.
     */
    private ArrayList<Integer> savedPasscode = new ArrayList<>();
    /**
     * Digits of the entry in progress; it never grows past passcodeLength and is cleared after
     * each full entry is checked or when the dot row is rebuilt.
     */
    private ArrayList<Integer> enteredPasscode = new ArrayList<>();
    /**
     * First entry of a new code in mode 2; once it is non-empty, the next full entry is treated as
     * the confirmation.
     */
    private ArrayList<Integer> firstInput = new ArrayList<>();
    /**
     * Confirmation entry; on a mismatch it is cleared, so the next try is compared against the
     * same firstInput.
     */
    private ArrayList<Integer> secondInput = new ArrayList<>();
    int failedAttempts = 0;


    /**
     * 0 verify, 1 change, 2 set; read from the intent in onCreate and moved from 1 to 2 once the
     * old code matches.
     */
    private int action;


    private TimeInterpolator shakeInterpolator = new ShakeInterpolator();
    /**
     * Dots and digits per entry: 6 when no code is stored, otherwise the stored code's length, or
     * 4, 5 or 6 after a choice in the options sheet.
     */
    private int passcodeLength;
    private TextView notMatchText;
    /**
     * Dot width and height in pixels, read from a dimension resource in onCreate before the first
     * row is drawn.
     */
    private int itemSize;
    private TextView optionText;

    /**
     * Built in onCreate after the first row is drawn; maps sheet item 0, 1 and 2 to 4, 5 and 6
     * digits.
     */
    private DialogInterface.OnClickListener optionClickListener;

    /**
     * Titles the toolbar by mode and wires both the back button and the right-hand menu, labelled
     * Cancel, to onClick, which leaves the screen.
     */
    private void setupToolbar(int action) {
        Toolbar toolbar = findViewById(R.id.toolbar_enter_passcode);
        TextView tvToolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        TextView menuRight = toolbar.findViewById(R.id.toolbar_menu_right);
        TextView btnBack = toolbar.findViewById(R.id.toolbar_btn_back);
        btnBack.setOnClickListener(this);
        if (action == 0) {
            tvToolbarTitle.setText(getResources().getString(R.string.activity_enter_passcode));
        } else if (action == 1) {
            tvToolbarTitle.setText(getResources().getString(R.string.activity_change_passcode));
        } else if (action == 2) {
            tvToolbarTitle.setText(getResources().getString(R.string.activity_set_passcode));
        }
        if (menuRight.getVisibility() == View.GONE)
            menuRight.setVisibility(View.VISIBLE);
        menuRight.setText(getResources().getString(R.string.toolbar_menu_cancel));
        menuRight.setOnClickListener(this);
        // Set our Toolbar for the activity
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Rebuilds the dot row for the given length. The old dots are removed first so that changing
     * the length does not add dots after the existing ones. The entry starts over with the new
     * row, and a first entry of the old length is dropped, since it could never be confirmed.
     */
    private void drawPasscodeDots(int passcodeLength) {
        this.passcodeLength = passcodeLength;
        enteredPasscode.clear();
        if (!firstInput.isEmpty()) {
            firstInput.clear();
            enterPasswordText.setText(getResources().getString(R.string.enter_new_passcode));
        }
        if (passcodeContainer.getChildCount() > 0) {
            passcodeContainer.removeAllViews();
        }
        for (int i = 0; i < this.passcodeLength; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
            if (i < this.passcodeLength - 1) {
                // Every dot but the last gets an end margin of one and a half dot widths,
                // truncated to int; with itemSize 20 that is 30 pixels.
                params.setMarginEnd((int) ((double) itemSize * 1.5));
            }
            imageView.setLayoutParams(params);
            // Each dot is a two-layer TransitionDrawable; with cross-fade on, the first layer
            // fades out while the second fades in, so a filled dot replaces the empty one instead
            // of drawing over it.
            TransitionDrawable drawable = (TransitionDrawable) getResources().getDrawable(R.drawable.passcode_item_black, null);
            imageView.setImageDrawable(drawable);
            drawable.setCrossFadeEnabled(true);
            passcodeContainer.addView(imageView);
        }
    }

    @Override
    public void onKeyPressed(int pin) {
        ImageView imageView;
        // Presses after the row is full are not stored; a new digit lights the dot at its own
        // index, so with 2 digits entered the third press fades in child 2 over 100 ms.
        if (enteredPasscode.size() < passcodeLength) {
            enteredPasscode.add(pin);
            imageView = (ImageView) passcodeContainer.getChildAt(enteredPasscode.size() - 1);
            TransitionDrawable drawable = (TransitionDrawable) imageView.getDrawable();
            drawable.startTransition(100);
        }
        // A full entry is checked 250 ms later, which lets the last dot's 100 ms fill show before
        // the row is reset.
        if (enteredPasscode.size() == passcodeLength) {
            // block touches while the input is checked
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                // Modes 0 and 1 compare the entry with the stored digits through List.equals, so
                // both length and order must match.
                if (action == 1 || action == 0) {
                    if (enteredPasscode.equals(savedPasscode)) {
                        if (warningText.getVisibility() == View.VISIBLE)
                            warningText.setVisibility(View.GONE);
                        if (action == 0) {
                            startActivity(new Intent(context, FingerprintAndPassCodeActivity.class));
                            overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left_exit);
                            finish();
                        } else if (action == 1 || action == 2) {
                            if (optionText.getVisibility() == View.GONE)
                                optionText.setVisibility(View.VISIBLE);
                            enterPasswordText.setText(getResources().getString(R.string.enter_new_passcode));
                            action = 2;
                        }
                    } else {
                        // On a wrong code the row is shaken: it moves 100 pixels left over 500 ms,
                        // with the shake interpolator shaping the motion.
                        passcodeContainer.animate().xBy(-100).
                                setInterpolator(shakeInterpolator)
                                .setDuration(500).setListener(new WarningAnimatorListener(this)).
                                start();

                    }
                    // The entry and every dot are reset after either outcome, so the next attempt
                    // starts empty.
                    enteredPasscode.clear();
                    for (int i = 0; i < passcodeLength; i++) {
                        ImageView dot = (ImageView) passcodeContainer.getChildAt(i);
                        ((TransitionDrawable) dot.getDrawable()).resetTransition();
                    }
                } else if (action == 2) {
                    // In mode 2 an empty firstInput marks the first entry: it is copied, the
                    // prompt switches to asking for confirmation, and the row is cleared for the
                    // second entry.
                    if (firstInput.size() == 0) {
                        for (int i = 0; i < passcodeLength; i++) {
                            if (i < enteredPasscode.size())
                                firstInput.add(enteredPasscode.get(i));
                        }
                        enterPasswordText.setText(getResources().getString(R.string.verify_new_passcode));
                        enteredPasscode.clear();
                        for (int i = 0; i < passcodeLength; i++) {
                            ImageView dot = (ImageView) passcodeContainer.getChildAt(i);
                            ((TransitionDrawable) dot.getDrawable()).resetTransition();
                        }
                    } else {
                        for (int i = 0; i < passcodeLength; i++) {
                            if (i < enteredPasscode.size())
                                secondInput.add(enteredPasscode.get(i));
                        }
                        enteredPasscode.clear();
                        // The confirmation must equal the first entry digit by digit.
                        if (firstInput.equals(secondInput)) {
                            //save
                            StringBuilder builder = new StringBuilder();
                            // Digits are written back to back as decimal text, so [1, 2, 3, 4] is
                            // saved as "1234", the form onCreate parses.
                            for (int i = 0; i < passcodeLength; i++) {
                                if (i < firstInput.size())
                                    builder.append(firstInput.get(i));
                            }
                            PreferenceUtils.putString(preferences, "db_passcode_key", builder.toString());
                            //done save. finish current activity.
                            AppUtils.sendBroadcastAction("update_pass_code", context);
                            onBackPressed();
                            for (int i = 0; i < passcodeLength; i++) {
                                ImageView dot = (ImageView) passcodeContainer.getChildAt(i);
                                ((TransitionDrawable) dot.getDrawable()).resetTransition();
                            }


                        } else {
                            //clear secondInput and jumps to repeat the  step
                            secondInput.clear();
                            // The first entry is kept, so only the confirmation has to be typed
                            // again.
                            if (notMatchText.getVisibility() == View.GONE)
                                notMatchText.setVisibility(View.VISIBLE);
                            for (int i = 0; i < passcodeLength; i++) {
                                ImageView dot = (ImageView) passcodeContainer.getChildAt(i);
                                ((TransitionDrawable) dot.getDrawable()).resetTransition();
                            }
                        }
                    }
                } else {
                    // Any other action value only resets the entry and the dots.
                    enteredPasscode.clear();
                    for (int i = 0; i < passcodeLength; i++) {
                        ImageView dot = (ImageView) passcodeContainer.getChildAt(i);
                        ((TransitionDrawable) dot.getDrawable()).resetTransition();
                    }
                }
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }, 250);

        }
    }

    @Override
    public void onKeyCleared() {
        // Removes the last digit and empties its dot; on an empty entry the index is -1,
        // getChildAt returns null and nothing changes.
        ImageView imageView = (ImageView) passcodeContainer.getChildAt(enteredPasscode.size() - 1);
        if (imageView != null) {
            ((TransitionDrawable) imageView.getDrawable()).resetTransition();
            enteredPasscode.remove(enteredPasscode.size() - 1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Cancel and back both leave through the default back handling; the length option opens a
        // sheet whose 4-, 5- and 6-digit items come in the order that optionClickListener's
        // indexes expect.
        int id = v.getId();
        switch (id) {
            case R.id.toolbar_menu_right:
            case R.id.toolbar_btn_back:
                super.onBackPressed();
                break;
            case R.id.setting_passcode_option:
                ArrayList<SheetItem> lstItems = new ArrayList<>();
                lstItems.add(new SheetItem(getResources().getString(R.string.passcode_option_item, 4),
                        SheetItem.COLOR_BLUE));
                lstItems.add(new SheetItem(getResources().getString(R.string.passcode_option_item, 5),
                        SheetItem.COLOR_BLUE));
                lstItems.add(new SheetItem(getResources().getString(R.string.passcode_option_item, 6),
                        SheetItem.COLOR_BLUE));
                IosSheetDialog.Builder dialogBuilder = new IosSheetDialog.Builder(this);
                dialogBuilder.setItems(lstItems, optionClickListener);
                dialogBuilder.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_passcode);
        context = this;
        preferences = AppUtils.getPreferences(context);
        enterPasswordText = findViewById(R.id.setting_passcode_tv_enter_password);
        passcodeContainer = findViewById(R.id.settin_container_passcode);
        SettingKeypadView keypadView = findViewById(R.id.setting_passcode_keypad_view);
        warningText = findViewById(R.id.setting_passcode_warning);
        notMatchText = findViewById(R.id.setting_passcode_not_match);
        optionText = findViewById(R.id.setting_passcode_option);
        itemSize = getResources().getDimensionPixelSize(R.dimen.fingerprint_passcode_image_item_size);

        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getIntExtra("action", 0);
            // Modes 0 and 2 start with the same prompt, while mode 1 asks for the old code; only
            // mode 2 shows the length option at start, and mode 1 shows it once the old code
            // matches.
            if (action == 0 || action == 2) {
                enterPasswordText.setText(getResources().getString(R.string.enter_passcode));
            } else if (action == 1) {
                enterPasswordText.setText(getResources().getString(R.string.enter_old_passcode));
            }
            if (action == 2) {
                if (optionText.getVisibility() == View.GONE)
                    optionText.setVisibility(View.VISIBLE);
            }
        }
        setupToolbar(action);
        String savedPasscode = PreferenceUtils.getString(preferences, "db_passcode_key", "");
        if (!TextUtils.isEmpty(savedPasscode)) {
            // digits are stored as characters
            for (int i = 0; i < savedPasscode.length(); i++) {
                // Subtracting the code of '0' turns each character into its digit, so "2580" gives
                // [2, 5, 8, 0].
                this.savedPasscode.add(savedPasscode.charAt(i) - 48);
            }
        }
        keypadView.setKeypadViewListener(this);
        optionText.setOnClickListener(this);
        // With no stored code the row defaults to 6 dots; otherwise it matches the stored length,
        // so modes 0 and 1 compare entries of equal size.
        passcodeLength = this.savedPasscode.size() == 0 ? 6 : this.savedPasscode.size();
        drawPasscodeDots(passcodeLength);
        // The item index picks the new length; any index outside 0 to 2 is ignored.
        optionClickListener = (dialog, which) -> {
            switch (which) {
                case 0:
                    drawPasscodeDots(4);
                    break;
                case 1:
                    drawPasscodeDots(5);
                    break;
                case 2:
                    drawPasscodeDots(6);
                    break;
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen while no code is stored turns the passcode setting off, so the enable
        // flag is not left on without a code to check.
        if (TextUtils.isEmpty(PreferenceUtils.getString(preferences, "db_passcode_key", ""))) {
            PreferenceUtils.putBoolean(preferences, "ENABLE_PASS_CODE", false);
        }
        super.onDestroy();
    }
}
