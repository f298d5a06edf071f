/*
 * Shows short toasts through one shared Toast and inflated layout, which are created on the first
 * call and reused afterwards. Both showToast overloads hold the class lock and build the shared
 * objects, if needed, from the caller's application context. They then rewrite the message,
 * colour, size, bottom-centre position and duration before showing the toast. A context passed on
 * a later call is only used if the shared objects are missing, and resources always come from the
 * stored application context.
 */
package com.transsion.applock.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.transsion.applocknprotect.R;

public class ToastHelper {

	private static RelativeLayout.LayoutParams layoutParams;

	private static TextView messageView;
	private static View toastView;
	private static Context appContext;
	private static Toast toast;

	public static synchronized void showToast(Context context, String text) {
		synchronized (ToastHelper.class) {
			// messageView is assigned only after this block, so it is null on the very first call
			// and forces creation even before toast exists.
			if (toast == null || messageView == null) {
				synchronized (ToastHelper.class) {
					appContext = context.getApplicationContext();
					toast = new Toast(appContext);
					toastView = LayoutInflater.from(appContext).inflate(
							R.layout.applock_toast_item, null);
					// Width wraps the text; the height comes from the toast_width dimension.
					layoutParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, appContext
							.getResources().getDimensionPixelOffset(
							R.dimen.toast_width));
				}
			}
		}
		messageView = (TextView) toastView.findViewById(R.id.tv);
		messageView.setTextColor(Color.WHITE);
		messageView.setText(text);
		messageView.setLayoutParams(layoutParams);
		// Placed at the bottom centre and lifted by the toast_bottom_magin dimension.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				appContext.getResources().getDimensionPixelOffset(
						R.dimen.toast_bottom_magin));
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastView);
		toast.show();
	}

	/**
	 * Same flow as the String overload, except that the text is resolved from resId through the
	 * stored application context rather than the caller's.
	 */
	public static synchronized void showToast(final Context context, int resId) {
		synchronized (ToastHelper.class) {
			if (toast == null || messageView == null) {
				synchronized (ToastHelper.class) {
					appContext = context.getApplicationContext();
					toast = new Toast(appContext);
					toastView = LayoutInflater.from(appContext).inflate(
							R.layout.applock_toast_item, null);
					layoutParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, appContext
							.getResources().getDimensionPixelOffset(
							R.dimen.toast_width));

				}
			}
		}
		messageView = (TextView) toastView.findViewById(R.id.tv);
		messageView.setText(appContext.getResources().getString(resId));
		messageView.setTextColor(Color.WHITE);
		messageView.setLayoutParams(layoutParams);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				appContext.getResources().getDimensionPixelOffset(
						R.dimen.toast_bottom_magin));
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastView);
		toast.show();
	}

}
