/*
 * A donate prompt made through a nested builder. Its setters store optional text, a button label
 * and a click handler. build inflates the layout, fills in only the values that were set, and caps
 * the dialog at 80% of the screen height. show builds a new dialog on every call, lets back press
 * and outside touches cancel it, and displays it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import dorvorix.notification.lockscreen.R;

public class DonateDialog extends Dialog {
    public DonateDialog(Context context) {
        super(context, R.style.rating_dialog_style);
    }

    public static class DonateDialogBuilder {
        private   Context context;

        private CharSequence content;
        private TextView contentText;
        private CharSequence buttonText;
        private Button button;
        private DialogInterface.OnClickListener buttonListener;

        private LottieAnimationView animationView;
        /**
         * -999 marks that no animation resource was chosen, so build keeps whatever the layout
         * declares.
         */
        private int animationResId = -999;

        private DonateDialog dialog;


        public DonateDialogBuilder(Context context) {
            this.context = context;
        }

        public DonateDialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public DonateDialogBuilder setButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.buttonText = text;
            this.buttonListener = listener;
            return this;
        }

        public DonateDialog build() {
            View content = LayoutInflater.from(context).inflate(R.layout.dialog_donate, null);
            // Each dialog's button acts on that dialog, even when build runs again.
            final DonateDialog dialog = new DonateDialog(context);

            // Each build call overwrites these builder fields, so they point at the views of the
            // most recently built dialog.
            animationView = content.findViewById(R.id.dialog_donate_upgrade_image);
            button = content.findViewById(R.id.dialog_donate_upgrade_button);
            contentText = content.findViewById(R.id.dialog_donate_upgrade_content);


            if (this.animationResId != -999) {
                animationView.setAnimation(this.animationResId);
            }

            if (this.content != null) {
                contentText.setText(this.content);
            }

            if (buttonText != null) {
                button.setText(buttonText);
            }

            // The listener receives BUTTON_NEUTRAL as the button id; the dialog closes whether or
            // not a listener was set.
            button.setOnClickListener(v -> {
                if (this.buttonListener != null) {
                    this.buttonListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                }

                dialog.dismiss();
            });

            //自适应宽高
            // Measured as wide as the screen at most and as tall as it wants, to compare with the cap.
            content.measure(View.MeasureSpec.makeMeasureSpec(
                    context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int contentHeight = content.getMeasuredHeight();
            // Example: on a 2000-pixel-tall screen the cap is 1600, so content measuring 1700 gets
            // a fixed height of 1600, while content measuring 900 keeps WRAP_CONTENT.
            int screenHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.8); //最大为屏幕高度的 80%

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            if (contentHeight >= screenHeight) {
                layoutParams.height = screenHeight;
            }

            dialog.setContentView(content, layoutParams);
            Window window = dialog.getWindow();
            if (window != null) {
                // The window fills the screen width and wraps its height, so the content's own
                // height, capped above, decides how tall the dialog is.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }


            return dialog;
        }

        public DonateDialog show() {
            // The builder keeps only the dialog shown most recently.
            this.dialog =  build();
            this.dialog.setCancelable(true);
            this.dialog.setCanceledOnTouchOutside(true);
            this.dialog.show();
            return this.dialog;
        }
    }
}
