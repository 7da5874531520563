/*
 * Builds a centered dialog showing an icon, a title, a message and up to two buttons. Builder
 * setters only store values. create inflates a new layout and dialog, fills them in, and wires
 * each button to call its listener and then dismiss. show applies the cancel settings before
 * showing. Content height is capped at four fifths of the screen, and the window is made full
 * width and centered.
 */
package com.dorvorix.notification.lockscreen.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import dorvorix.notification.lockscreen.R;

public class RatingDialog extends Dialog {

	public RatingDialog(Context context) {
		super(context, R.style.rating_dialog_style);
	}

	/**
	 * 
	* 类描述: alertDialog构建类
	 */
	public static class Builder {

		private Context context;
		private CharSequence title;
		private CharSequence message;
		/**
		 * Defaults to a heart drawable. setIcon(0) hides the icon instead.
		 */
		private int iconResId = R.drawable.ic_heart;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		private boolean cancelable = true;
		private RatingDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setIcon(int iconResId) {
			this.iconResId = iconResId;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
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

		public RatingDialog show() {
			dialog = create();
			// Applied here and not in create, so a dialog taken from create alone keeps the Dialog
			// defaults.
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(cancelable);
			// If the window cannot be added, as when its activity is gone, BadTokenException is
			// printed and the unshown dialog is still returned.
			try {
				dialog.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
			return dialog;
		}

		public RatingDialog create() {
			LayoutInflater inflater = LayoutInflater.from(context);
			// 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
			View view = inflater.inflate(R.layout.ios_dialog, null);
			// 实例化自定义的Dialog
			// Each dialog's buttons act on that dialog, even when create runs again.
			final RatingDialog dialog = new RatingDialog(context);
			TextView textTitle = view.findViewById(R.id.title);
			TextView textMsg = view.findViewById(R.id.message);
			TextView textCancel = view.findViewById(R.id.cancel_btn);
			TextView textConfirm = view.findViewById(R.id.confirm_btn);
			ImageView dialogIcon = view.findViewById(R.id.dialog_icon);
			// Title and message are set as given, even when null, and their views are never
			// hidden.
			textTitle.setText(title);
			textMsg.setText(message);
			// A button with null text keeps its layout text and gets no click listener, so it
			// stays visible but does nothing when tapped.
			if (positiveText != null) {
				textConfirm.setText(positiveText);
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
			// Zero means no icon and hides its view. Any other value is loaded as a drawable
			// resource.
			if (iconResId == 0) {
				dialogIcon.setVisibility(View.GONE);
			} else {
				dialogIcon.setVisibility(View.VISIBLE);
				dialogIcon.setImageResource(iconResId);
			}
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Measured as wide as the screen at most and as tall as it wants, to compare with the cap.
			view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int messageHeight = view.getMeasuredHeight();
			int maxHeight = (int) (metrics.heightPixels * 0.8);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Example: on a 2000 px screen the cap is 1600, so content measuring 1600 or more is
			// fixed at 1600.
			if (messageHeight >= maxHeight) {
				params.height = maxHeight;
			}
			dialog.setContentView(view, params);
			Window window = dialog.getWindow();
			if (window != null) {
				// Set after setContentView, this makes the window full width and wrap height,
				// centered on screen.
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.CENTER);
			}
			return dialog;
		}
	}

}
