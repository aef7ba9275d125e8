package com.elvalio.kit.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elvalio.kit.development.DebugLog;

public class AlertUtil {
	public static final String TAG = "AlertUtil";
	/**
	 * Only one progress dialog and one alert are tracked at a time, shared across the whole
	 * process through these static fields.
	 */
	private static ProgressDialog dialog;
	private static AlertDialog alert;

	/**
	 * Shows an alert window with a single button.
	 * 
	 * @param ctx
	 *            The application context
	 * @param title
	 *            Title of the alert window.
	 * @param message
	 *            Text message of the alert window.
	 * @param listener
	 *            Listener called when the button is pressed. If null, the alert
	 *            window is dismissed.
	 */
	public static void show(Context ctx, String title, String message,
			DialogInterface.OnClickListener listener) {

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx,
				android.R.style.Theme_Holo_Dialog);
		// Not cancelable, so back or an outside touch does not close it; one of the buttons must
		// be pressed.
		alertBuilder.setCancelable(false);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);

		if (listener == null) {

		DialogInterface.OnClickListener defaultListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling the dialog closes it; no other work is done when no listener is
				// given.
				dialog.cancel();
			}
		};

		alertBuilder.setPositiveButton("OK", defaultListener);
	}

	else {
		alertBuilder.setPositiveButton("OK", listener);
	}

		// Overwrites the tracked alert, so an alert still on screen from an earlier call can no
		// longer be dismissed through dismissAlert.
		alert = alertBuilder.create();
		alert.show();

	}

	/**
	 * Shows an alert window with a two buttons.
	 * 
	 * @param ctx
	 *            The application context
	 * @param title
	 *            Title of the alert window.
	 * @param message
	 *            Text message of the alert window.
	 * @param positiveTitle
	 *            String title of the positive button.
	 * @param positiveListener
	 *            Listener called when the positive button is pressed. If null,
	 *            the alert window is dismissed.
	 * @param negativeListener
	 *            Listener called when the Cancel button is pressed. If null,
	 *            the alert window is dismissed.
	 */
	public static void showWithCancel(Context ctx, String title,
			String message, String positiveTitle,
			DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx,
				android.R.style.Theme_Holo_Dialog);
		alertBuilder.setCancelable(false);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);

		if (positiveListener == null) {

			DialogInterface.OnClickListener defaultListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			};

			alertBuilder.setPositiveButton(positiveTitle, defaultListener);
		} else {
			alertBuilder.setPositiveButton(positiveTitle, positiveListener);
		}

		if (negativeListener == null) {

			DialogInterface.OnClickListener defaultcancel = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			};

			// The negative button always reads "Cancel" in this overload, whatever the listener
			// does.
			alertBuilder.setNegativeButton("Cancel", defaultcancel);
		}

		else {
			alertBuilder.setNegativeButton("Cancel", negativeListener);
		}

		alert = alertBuilder.create();
		alert.show();

	}

	/**
	 * Shows an alert window with a two buttons.
	 * 
	 * @param ctx
	 *            The application context
	 * @param title
	 *            Title of the alert window.
	 * @param message
	 *            Text message of the alert window.
	 * @param positiveTitle
	 *            String title of the positive button.
	 * @param positiveListener
	 *            Listener called when the positive button is pressed. If null,
	 *            the alert window is dismissed.
	 * @param negativeTitle
	 *            String title of the negative or left button.
	 * @param negativeListener
	 *            Listener called when the Cancel button is pressed. If null,
	 *            the alert window is dismissed.
	 */

	public static void showWithCancel(Context ctx, String title,
			String message, String positiveTitle,
			DialogInterface.OnClickListener positiveListener,
			String negativeTitle,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx,
				android.R.style.Theme_Holo_Dialog);
		alertBuilder.setCancelable(false);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);

		if (positiveListener == null) {

			DialogInterface.OnClickListener defaultListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			};

			alertBuilder.setPositiveButton(positiveTitle, defaultListener);
		} else {
			alertBuilder.setPositiveButton(positiveTitle, positiveListener);
		}

		if (negativeListener == null) {

			DialogInterface.OnClickListener defaultcancel = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			};

			alertBuilder.setNegativeButton(negativeTitle, defaultcancel);
		}

		else {
			alertBuilder.setNegativeButton(negativeTitle, negativeListener);
		}

		alert = alertBuilder.create();
		alert.show();

	}

	
	/**
	 * Shows an alert window with a two buttons, you can also pass a custom theme.
	 * 
	 * @param ctx
	 *            The application context
	 * @param title
	 *            Title of the alert window.
	 * @param message
	 *            Text message of the alert window.
	 * @param positiveTitle
	 *            String title of the positive button.
	 * @param positiveListener
	 *            Listener called when the positive button is pressed. If null,
	 *            the alert window is dismissed.
	 * @param negativeTitle
	 *            String title of the negative or left button.
	 * @param negativeListener
	 *            Listener called when the Cancel button is pressed. If null,
	 *            the alert window is dismissed.
	 * @param theme
	 *            The theme.
	 */
	
	public static void showWithCancelAndTheme(Context ctx, String title,
			String message, String positiveTitle,
			DialogInterface.OnClickListener positiveListener,
			String negativeTitle,
			DialogInterface.OnClickListener negativeListener, int theme) {
		// The caller picks the theme here; the other show methods always use the Holo dialog
		// theme.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx, theme);
		alertBuilder.setCancelable(false);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);

		if (positiveListener == null) {

			DialogInterface.OnClickListener defaultListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			};

			alertBuilder.setPositiveButton(positiveTitle, defaultListener);
		} else {
			alertBuilder.setPositiveButton(positiveTitle, positiveListener);
		}

		if (negativeListener == null) {

			DialogInterface.OnClickListener defaultcancel = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			};

			alertBuilder.setNegativeButton(negativeTitle, defaultcancel);
		}

		else {
			alertBuilder.setNegativeButton(negativeTitle, negativeListener);
		}

		alert = alertBuilder.create();
		alert.show();

	}


	/**
	 * Shows a progress dialog. Does not have a cancel button.
	 * 
	 * @param ctx
	 *            The application context
	 * @param title
	 *            Title of the progress dialog.
	 * @param message
	 *            Text message of the progress dialog.
	 */
	public static void showProgress(Context ctx, String title, String message) {
		// A second request while one is tracked only logs and keeps the first dialog, along with
		// its title and message.
		if (dialog == null) {
			dialog = new ProgressDialog(ctx);
			dialog.setCancelable(false);
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.show();
		} else {
			DebugLog.e(TAG, "ProgressDialog is already showing.");
		}
	}

	/**
	 * Shows a progress dialog with a cancel button if a listener is given.
	 * 
	 * @param ctx
	 *            The application context
	 * @param title
	 *            Title of the progress dialog.
	 * @param message
	 *            Text message of the progress dialog.
	 * @param listener
	 *            Listener called when the Cancel button is pressed. If null,
	 *            no button is shown.
	 */
	public static void showProgressWithCancel(Context ctx, String title,
			String message, final DialogInterface.OnClickListener listener) {
		if (dialog == null) {
			dialog = new ProgressDialog(ctx);
			dialog.setCancelable(false);
			dialog.setTitle(title);
			dialog.setMessage(message);
			if (listener != null) {
				// The cancel action sits in the positive button slot, so the listener receives
				// BUTTON_POSITIVE, not BUTTON_NEGATIVE.
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", listener);
			}
			dialog.show();
		} else {
			DebugLog.e(TAG, "ProgressDialog is already showing.");
		}
	}

	/**
	 * Progress updates are not supported; does nothing.
	 * 
	 * @param progress
	 *            New value of the progress.
	 */
	public static void updateProgress(int progress) {
	}

	/**
	 * Returns the status of the progress dialog.
	 * 
	 * @return True is the dialog is shown, otherwise false.
	 */
	public static boolean isShowing() {
		boolean flag = false;
		if (dialog != null) {
			// Returns false both when no dialog exists and when a tracked dialog is no longer on
			// screen.
			flag = dialog.isShowing();
		}
		return flag;
	}

	public static boolean isAlertShowing() {
		boolean flag = false;
		if (alert != null) {
			flag = alert.isShowing();
		}
		return flag;
	}

	/**
	 * Dismisses the progress dialog.
	 */
	public static void dismissProgress() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field is what lets the next showProgress call build a new dialog;
			// without it every later request would only log.
			dialog = null;
		} else {
			DebugLog.e(TAG, "ProgressDialog is null.");
		}
	}

	/**
	 * Dismisses the alert dialog.
	 */
	public static void dismissAlert() {
		if (alert != null) {
			alert.dismiss();
			// Clearing the reference keeps isAlertShowing from querying a dismissed dialog.
			alert = null;
		} else {
			DebugLog.e(TAG, "AlertDialog is null.");
		}
	}

}
