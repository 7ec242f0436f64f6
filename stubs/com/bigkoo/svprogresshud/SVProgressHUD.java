// Replacement for SVProgressHUD's SVProgressHUD: a small progress dialog showing a status text, safe to dismiss at any time (written from this app's calls).
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {

	private final Context context;
	private Dialog dialog;
	private TextView statusView;

	public SVProgressHUD(Context context) {
		this.context = context;
	}

	public void showWithStatus(final String status) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showWithStatus(status);
				}
			});
			return;
		}
		if (isGone()) {
			return;
		}
		if (dialog == null) {
			create();
		}
		statusView.setText(status);
		if (!dialog.isShowing()) {
			try {
				dialog.show();
			} catch (RuntimeException ignored) {
				// window already gone (activity finishing)
			}
		}
	}

	public void dismiss() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
			return;
		}
		if (dialog == null || !dialog.isShowing()) {
			return;
		}
		try {
			dialog.dismiss();
		} catch (RuntimeException ignored) {
			// window already detached
		}
	}

	private boolean isGone() {
		if (context instanceof Activity) {
			Activity a = (Activity) context;
			return a.isFinishing() || a.isDestroyed();
		}
		return false;
	}

	private void create() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);

		int pad = dp(18);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setPadding(pad, pad, pad, pad);
		box.setMinimumWidth(dp(110));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(dp(8));
		box.setBackground(bg);

		ProgressBar bar = new ProgressBar(context);
		box.addView(bar, new LinearLayout.LayoutParams(dp(40), dp(40)));

		statusView = new TextView(context);
		statusView.setTextColor(Color.WHITE);
		statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		statusView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp(10);
		box.addView(statusView, lp);

		dialog.setContentView(box);
		Window w = dialog.getWindow();
		if (w != null) {
			w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			w.setDimAmount(0f);
		}
	}

	private int dp(int v) {
		return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
