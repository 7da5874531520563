/*
 * Builds an iOS-style action sheet: an optional title, a list of colored item rows and a separate
 * cancel row, shown full width at the bottom of the screen. Builder stores the items and one
 * listener. create inflates a new layout and a new dialog and adds one row per item. Each row
 * keeps its position, and a tap passes that position to the listener before dismissing. The cancel
 * row only dismisses. The content height is capped at seven tenths of the screen height.
 */
package com.dorvorix.notification.lockscreen.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import dorvorix.notification.lockscreen.R;

/**
 * 
* 仿iOS的ActionSheet提示框
 */
public class IosSheetDialog extends Dialog implements DialogInterface {

	public IosSheetDialog(Context context) {
		super(context, R.style.ios_sheet_style);
	}

	/**
	 * Holds a row's text and its text color as an ARGB int. The two constants are ready-made
	 * colors for it.
	 */
	public static final class SheetItem {
		public static final int COLOR_RED = Color.parseColor("#FFFD4A2E");
		public static final int COLOR_BLUE = Color.parseColor("#FF037BFF");
		public String text;
		public int color;

		public SheetItem(String text, int color) {
			this.text = text;
			this.color = color;
		}
	}

	/**
	 * 
	* sheetDialog构建类
	 */
	public static class Builder {
		private Context context;
		private CharSequence title;
		private CharSequence cancelText;
		private ArrayList<SheetItem> items;
		private IosSheetDialog dialog;
		private OnClickListener itemListener;

		public Builder(Context context) {
			this.context = context;
			// Defaults to the platform's localized cancel string.
			this.cancelText = context.getText(android.R.string.cancel);
		}

		public Builder setItems(ArrayList<SheetItem> items, OnClickListener listener) {
			this.items = items;
			this.itemListener = listener;
			return this;
		}

		public IosSheetDialog show() {
			dialog = create();
			dialog.show();
			return dialog;
		}

		public IosSheetDialog create() {
			LayoutInflater inflater = LayoutInflater.from(context);
			final View view = inflater.inflate(R.layout.ios_sheet_dialog, null);
			// Each sheet's items act on that sheet, even when create runs again.
			final IosSheetDialog dialog = new IosSheetDialog(context);
			TextView textTitle = view.findViewById(R.id.title);
			LinearLayout messageLayout = view.findViewById(R.id.message_layout);
			TextView cancelView = view.findViewById(R.id.btn_cancel);
			if (TextUtils.isEmpty(title)) {
				textTitle.setVisibility(View.GONE);
			} else {
				textTitle.setText(title);
			}
			// setItems must have run before create, as items is read with no null check. An empty
			// list adds no rows.
			int size = items.size();
			for (int i = 0; i < size; i++) {
				View itemView = inflater.inflate(R.layout.ios_sheet_item, messageLayout, false);
				TextView textView = itemView.findViewById(R.id.btn_item);
				textView.setText(items.get(i).text);
				textView.setTextColor(items.get(i).color);

				// Without a title the first row is the top of the card, so its separator is hidden
				// and it takes the top-rounded background.
				if (i == 0 && TextUtils.isEmpty(title)) {
					itemView.findViewById(R.id.line).setVisibility(View.GONE);
					textView.setBackgroundResource(R.drawable.ios_sheet_top_btn_selector);
				}
				// Runs after the top case, so a single row with no title ends with the bottom
				// background.
				if (i == items.size() - 1) {
					textView.setBackgroundResource(R.drawable.ios_sheet_bottom_btn_selector);
				}
				// Copied into a final local so each lambda keeps its own position.
				final int index = i;
				textView.setOnClickListener(v -> {
					if (itemListener != null) {
						itemListener.onClick(dialog, index);
					}
					dialog.dismiss();
				});
				messageLayout.addView(itemView);
			}

			cancelView.setText(cancelText);
			// Cancel dismisses without calling itemListener.
			cancelView.setOnClickListener(v -> dialog.dismiss());

			DisplayMetrics metrics = context.getResources().getDisplayMetrics();

			// 定位、设置宽度
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.ios_sheet_anim);
			window.setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams params = window.getAttributes();
			// Full screen width, bottom gravity and a zero y offset pin the sheet to the bottom
			// edge.
			params.width = metrics.widthPixels;
			params.gravity = Gravity.BOTTOM;
			params.y = 0;
			window.setAttributes(params);

			// 最小宽度设为屏幕宽度
			view.setMinimumWidth(metrics.widthPixels);

			ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int maxHeight = (int) (metrics.heightPixels * 0.7);
			// Measured as wide as the screen at most and as tall as it wants, to compare with the cap.
			view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// The test is strictly greater here, so content exactly at the cap keeps WRAP_CONTENT.
			// For example, content of 1400 on a 2000 px screen is not fixed.
			if (view.getMeasuredHeight() > maxHeight) {
				viewParams.height = maxHeight;
			}
			dialog.setContentView(view, viewParams);
			return dialog;
		}
	}

}
