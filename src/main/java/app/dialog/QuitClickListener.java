/*
 * Closes the rating dialog when its quit button is tapped; in MODE_BACK it also finishes the
 * dialog's context, which must then be an Activity.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;

class QuitClickListener implements View.OnClickListener {

    final RatingDialog dialog;

    QuitClickListener(RatingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.mode == RatingDialog.DismissMode.MODE_BACK) {
            ((Activity) dialog.context).finish();
        }
    }
}
