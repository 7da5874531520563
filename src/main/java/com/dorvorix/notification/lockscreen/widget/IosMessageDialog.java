/*
 * Builds an iOS-style alert dialog with a title, a message or custom view, and one or two buttons.
 * Builder setters only store values. create inflates a fresh layout and a new dialog each time,
 * fills them from those values, and wires each button to call its listener and then dismiss. show
 * calls create, keeps the result in the builder and shows it. The content is measured before it is
 * set, and its height is capped at four fifths of the screen height.
 */
package com.dorvorix.notification.lockscreen.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorvorix.notification.lockscreen.R;

/**
 * 
* 类描述:仿iOS的一个或两个button的Alert提示框
 */
public class IosMessageDialog extends Dialog {

	public IosMessageDialog(Context context) {
		super(context, R.style.ios_dialog_style);
	}

	/**
	 * 
	* 类描述:alertDialog构建类
	 */
	public static class Builder {

		private Context context;
		private CharSequence title;
		private CharSequence message;
		private View customView;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		/**
		 * Has no setter in this builder, so create always passes true to setCancelable.
		 */
		private boolean cancelable = true;
		private IosMessageDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setCustomView(View view) {
			this.customView = view;
			return this;
		}

		public Builder setPositiveButton(CharSequence positiveText, OnClickListener listener) {
			this.positiveText = positiveText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence negativeText, OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * Each call builds a new dialog, replacing the one the builder held.
		 */
		public IosMessageDialog show() {
			dialog = create();
			dialog.show();
			return dialog;
		}

		public IosMessageDialog create() {
			LayoutInflater inflater = LayoutInflater.from(context);
			// 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
			View view = inflater.inflate(R.layout.ios_dialog_editext, null);
			// 实例化自定义的Dialog
			// Each dialog's buttons act on that dialog, even when create runs again.
			final IosMessageDialog dialog = new IosMessageDialog(context);
			dialog.setCancelable(cancelable);
			TextView textTitle = view.findViewById(R.id.title);
			TextView textMsg = view.findViewById(R.id.message);
			TextView textCancel = view.findViewById(R.id.cancel_btn);
			TextView textConfirm = view.findViewById(R.id.confirm_btn);
			View verticalLine = view.findViewById(R.id.vertical_line);
			// An empty or null title removes the title row from the layout, not just its text.
			if (TextUtils.isEmpty(title)) {
				textTitle.setVisibility(View.GONE);
			} else {
				textTitle.setText(title);
			}
			// A custom view replaces every child of message_layout, and message is then not
			// applied.
			if (customView != null) {
				LinearLayout layout = view.findViewById(R.id.message_layout);
				layout.removeAllViews();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.addView(customView, params);
			} else {
				textMsg.setText(message);
			}
			// With no button text at all, a default OK button is stored on the builder itself, so
			// later create calls see it too. Its listener is null, so a tap only dismisses.
			if (positiveText == null && negativeText == null) {
				setPositiveButton(context.getResources().getString(R.string.ios_default_ok_text), null);
				textConfirm.setBackgroundResource(R.drawable.ios_dialog_btn_selector);
				textCancel.setVisibility(View.GONE);
				verticalLine.setVisibility(View.GONE);
			} else if (positiveText != null && negativeText == null) {
				textConfirm.setBackgroundResource(R.drawable.ios_dialog_btn_selector);
				textCancel.setVisibility(View.GONE);
				verticalLine.setVisibility(View.GONE);
			} else if (positiveText == null && negativeText != null) {
				textConfirm.setVisibility(View.GONE);
				textCancel.setBackgroundResource(R.drawable.ios_dialog_btn_selector);
				verticalLine.setVisibility(View.GONE);
			}
			if (positiveText != null) {
				textConfirm.setText(positiveText);
				// The listener runs before dismiss, so it can still use the dialog it is handed.
				textConfirm.setOnClickListener(v -> {
					if (positiveListener != null) {
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
					dialog.dismiss();
				});
			}
			if (negativeText != null) {
				textCancel.setText(negativeText);
				textCancel.setOnClickListener(v -> {
					if (negativeListener != null) {
						negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
					dialog.dismiss();
				});
			}

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Measured as wide as the screen at most and as tall as it wants, to compare with the cap.
			view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int messageHeight = view.getMeasuredHeight();
			// Example: a 2000 px tall screen caps at 1600. Content measuring 1700 gets height
			// 1600, while 900 keeps WRAP_CONTENT. A height equal to the cap also gets the fixed
			// height.
			int maxHeight = (int) (metrics.heightPixels * 0.8);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (messageHeight >= maxHeight) {
				params.height = maxHeight;
			}
			dialog.setContentView(view, params);
			return dialog;
		}
	}
}
