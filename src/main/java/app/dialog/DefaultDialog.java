/*
 * A themed dialog built from a fixed layout that shows a message and one or two buttons, and
 * reports clicks to an optional DialogButtonListener. The constructor inflates the layout and
 * looks up its views, so every setter works once the dialog is constructed. Each button click
 * first notifies the listener and then dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import dorvorix.notification.lockscreen.R;

public class DefaultDialog extends Dialog {
    private TextView titleText;
    private TextView messageText;
    private ImageView iconView;
    private View contentView;
    private Button leftButton;
    private Button rightButton;
    private DialogButtonListener listener;

    public enum ButtonMode {
        ONE_BUTTON,
        TWO_BUTTON
    }

    /**
     * Takes a string resource id, not literal text; setLeftButtonText works the same way.
     */
    public void setRightButtonText(int text) {
        rightButton.setText(text);
    }

    public void setLeftButtonText(int text) {
        leftButton.setText(text);
    }

    public DefaultDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        initViews();
    }

    /**
     * A null message hides the message view; any other value is shown as given.
     */
    public void setMessage(String message) {
        if (message == null) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setText(message);
        }
    }

    private void initViews() {
        setContentView(R.layout.dialog_default_new_layout);

        titleText = findViewById(R.id.dialog_default_new_title);
        messageText = findViewById(R.id.dialog_default_new_message);
        iconView = findViewById(R.id.dialog_default_new_img);
        contentView = findViewById(R.id.dialog_default_new_content_view);
        leftButton = findViewById(R.id.dialog_default_new_bt_left);
        rightButton = findViewById(R.id.dialog_default_new_bt_right);

        // The listener is read at click time, so setListener can be called before or after the
        // dialog is shown; with no listener, a click only dismisses.
        leftButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLeftClick();
            }

            dismiss();
        });

        rightButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRightClick();
            }

            dismiss();
        });
    }

    /**
     * Only ONE_BUTTON has an effect: it removes the left button from the layout and leaves the
     * right one.
     */
    public void setButtonMode(ButtonMode mode) {
        if (mode == ButtonMode.ONE_BUTTON) {
            if (leftButton != null) {
                leftButton.setVisibility(View.GONE);
            }
        }
    }

    public void setListener(DialogButtonListener listener) {
        this.listener = listener;
    }
}
