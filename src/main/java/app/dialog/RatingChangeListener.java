/*
 * Marks the rating dialog as rated on any rating change, whether or not the user made it, and
 * relabels its submit button to match the new value.
 */
package app.dialog;

import android.widget.Button;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import dorvorix.notification.lockscreen.R;

class RatingChangeListener implements SimpleRatingBar.OnRatingBarChangeListener {

    final RatingDialog dialog;

    RatingChangeListener(RatingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating,
                                        boolean fromUser) {
        dialog.hasRated = true;

        // Example: a rating of 4.0 shows the rate label, while 3.5 shows the plain submit label.
        if (rating >= 4) {
            dialog.submitButton.setText(R.string.setting_rate);
        } else {
            dialog.submitButton.setText(R.string.rating_dialog_submit_text);
        }

    }
}
