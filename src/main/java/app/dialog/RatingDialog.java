/*
 * A review dialog with a star rating bar, a submit button and a quit button, each wired to its own
 * listener class in this package. Those listeners read and change the package-private fields
 * directly, so the fields hold the shared state: whether a rating was given, the context and the
 * preferences.
 */
package app.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.dorvorix.notification.lockscreen.dpreference.PreferenceStore;
import com.dorvorix.notification.lockscreen.utils.AppUtils;

import dorvorix.notification.lockscreen.R;

public class RatingDialog extends Dialog {

    boolean hasRated;

    Context context;

    SimpleRatingBar ratingBar;

    Button submitButton;

    PreferenceStore preferences;

    /**
     * Public and not set here; while it is null or MODE_NAVIGATION_MENU, quitting only dismisses.
     */
    public DismissMode mode;

    private Button quitButton;

    public RatingDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        this.context = context;

        // The layout must be set before initViews, which looks up views in it.
        setContentView(R.layout.dialog_review);

        initViews();
    }

    private void initViews() {

        preferences = AppUtils.getPreferences(context);

        ratingBar = findViewById(R.id.dialog_review_img_rate);
        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));

        submitButton = findViewById(R.id.dialog_review_bt_review);
        submitButton.setOnClickListener(new ReviewClickListener(this));

        quitButton = findViewById(R.id.dialog_review_bt_quit);
        quitButton.setOnClickListener(new QuitClickListener(this));
    }

    // Shakes the rating bar horizontally to prompt the user to pick a rating first
    final void shakeRatingBar() {
        // The offsets are in pixels and shrink from 25 to 6 over 1500 ms, ending at 0 so the bar
        // comes to rest where it started.
        ObjectAnimator.ofFloat(ratingBar, "translationX", 0, 25, -25, 25, -25, 15, -15, 6,
                -6, 0).setDuration(1500).start();
    }

    public enum DismissMode {
        MODE_BACK, MODE_NAVIGATION_MENU
    }
}
