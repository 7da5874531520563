/*
 * Handles the rating dialog's submit button. Without a rating it shakes the bar and leaves the
 * dialog open. Otherwise it opens either the store page or a mail chooser, depending on the
 * rating, and then dismisses the dialog.
 */
package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.dorvorix.notification.lockscreen.utils.PreferenceUtils;

import dorvorix.notification.lockscreen.R;

class ReviewClickListener implements View.OnClickListener {

    final RatingDialog dialog;

    ReviewClickListener(RatingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        if (!dialog.hasRated) {
            dialog.shakeRatingBar();
        } else {
            // High ratings open the store page, low ratings open an e-mail for feedback
            if (dialog.ratingBar.getRating() >= 4) {
                // Example: a rating of exactly 4 takes this branch, the same as 5.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri
                        .parse("market://details?id=dorvorix.notification.lockscreen"));
                // NEW_TASK lets the activity start from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // A failure to open the store is only printed; the dialog is still dismissed and
                // the preference flag below is still set.
                try {
                    dialog.context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
                PreferenceUtils.putBoolean(dialog.preferences, "is_user_rate_app_five_star", true);
            } else {
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts(
                                "mailto",
                                "feedback@support.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, dialog.context
                        .getResources().getString(R.string.app_name));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    // The chooser is a separate intent, so it gets its own NEW_TASK flag.
                    final Intent mailer = Intent.createChooser(intent, dialog.context
                            .getResources().getString(R.string.app_name));
                    mailer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dialog.context.startActivity(mailer);
                } catch (ActivityNotFoundException exception) {
                    Toast.makeText(
                            dialog.context,
                            dialog.context.getResources().getString(
                                    R.string.setting_no_mail_client_installed),
                            Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        }
    }
}
