/*
 * Shows Android dialogs, some gated by a per-key boolean flag kept in the default shared
 * preferences. The once-only path reads the flag, sets it to true and then shows an AlertDialog.
 * The show-again path shows a custom-layout dialog whose checkbox writes the flag each time it is
 * toggled. Int overloads turn resource ids into strings and forward to the String versions, and
 * every AlertDialog comes from one builder.
 */
package com.lanleria.android.common.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanleria.android.common.R;

public class DialogHelper {

	public static boolean showDialogOnlyOnce(Context context, String key,
			int title, int message) {
		return showDialogOnlyOnce(context, key, context.getResources()
				.getString(title), context.getResources().getString(message));
	}

	/**
	 * Passes -1, which tells the full overload to keep the text size defined by the layout.
	 */
	public static boolean showDialogWithShowAgainOption(final Context context,
			final String key, int title, int message) {
		return showDialogWithShowAgainOption(context, key, title, message, -1);
	}

	/**
	 * Returns true when the dialog is shown and false when the key's flag is already true. The
	 * flag is written only when the checkbox changes, so checking and then unchecking it stores
	 * false and the dialog appears again next time.
	 */
	public static boolean showDialogWithShowAgainOption(final Context context,
			final String key, int title, int message, int textSizeDp) {
		boolean result = true;

		boolean neverShowAgain = isShown(context, key);
		if (neverShowAgain == false) {

			final Dialog dialog = new Dialog(context,
					android.R.style.Theme_Dialog);

			dialog.setContentView(R.layout.dialog_layout);
			dialog.setTitle(title);

			TextView text = (TextView) dialog.findViewById(R.id.text);
			text.setText(message);
			// -1 is the sentinel for leaving the size alone; a value such as 18 sets 18
			// density-independent pixels, which scale with screen density.
			if (textSizeDp != -1) {
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
			}

			Button okButton = (Button) dialog.findViewById(R.id.dialogOkButton);
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			CheckBox dontShowAgain = (CheckBox) dialog
					.findViewById(R.id.dontShowAgain);
			dontShowAgain
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							setShown(context, key, isChecked);
						}
					});

			dialog.show();
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * The flag is stored before the dialog is shown, so however the dialog is closed, later calls
	 * return false without showing anything.
	 */
	public static boolean showDialogOnlyOnce(Context context, String key,
			String title, String message) {
		boolean result = true;

		boolean isShown = isShown(context, key);
		if (isShown == false) {
			setShown(context, key, true);
			showDialog(context, title, message);
		} else {
			result = false;
		}

		return result;
	}

	public static void showDialog(Context context, String title, String message) {
		DialogHelper.showDialog(context, title, message, null);
	}

	public static void showDialog(Context context, String title,
			String message, DialogInterface.OnClickListener clickListener) {
		AlertDialog.Builder dialog = DialogHelper.createBuilder(context, title,
				message, clickListener);
		dialog.show();
	}

	/**
	 * The key is passed through but never read on this path, so the dialog is shown on every call.
	 */
	public static void showDialog(Context context, String key, int title,
			int message) {
		DialogHelper.showDialog(context, key, title, message, null);
	}

	public static void showDialog(Context context, String key, int title,
			int message, DialogInterface.OnClickListener clickListener) {
		DialogHelper.showDialog(context, context.getResources().getString(
				title), context.getResources().getString(message),
				clickListener);
	}

	public static AlertDialog.Builder createBuilder(Context context,
			int title, int message) {
		return DialogHelper.createBuilder(context,
				context.getResources().getString(title), context.getResources()
						.getString(message));
	}

	public static AlertDialog.Builder createBuilder(Context context,
			String title, String message) {
		return DialogHelper.createBuilder(context, title, message, null);
	}

	public static AlertDialog.Builder createBuilder(Context context,
			int title, int message, DialogInterface.OnClickListener clickListener) {
		return DialogHelper.createBuilder(context,
				context.getResources().getString(title), context.getResources()
						.getString(message), clickListener);
	}

	/**
	 * setCancelable(false) stops back presses and outside touches from closing the dialog, leaving
	 * only the OK button. A null listener still closes the dialog on click.
	 */
	public static AlertDialog.Builder createBuilder(Context context,
			String title, String message, DialogInterface.OnClickListener clickListener) {
		AlertDialog.Builder result = new AlertDialog.Builder(context).setTitle(
				title).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.dialogOk, clickListener);
		return result;
	}

	/**
	 * A key that was never written reads as false, so new keys count as not yet shown.
	 */
	public static boolean isShown(final Context context, String key) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean(key, false);
	}

	public static void setShown(Context context, String key, Boolean isShown) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean(key, isShown);
		// commit writes to storage synchronously on the calling thread before returning.
		edit.commit();
	}

}
