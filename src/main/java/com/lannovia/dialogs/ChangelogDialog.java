/*
 * Shows two dialogs in sequence. The constructor puts the changelog layout into a material dialog,
 * and that dialog's OK callback opens the first-launch dialog through showFirstLaunch, so the
 * second dialog appears only after the first is confirmed. The same Context is passed to both
 * dialogs.
 */
package com.lannovia.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lannovia.explorer.ultimate.R;

/**
 * Shows the changelog dialog, then the first launch dialog.
 */
public class ChangelogDialog {

	public ChangelogDialog(final Context context) {
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_changelog, null, false);
		
		new materialDialog.MaterialDialog.Builder(context)
						.customView(view, true)
						.title("What's new")
						.callback(new materialDialog.MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(materialDialog.MaterialDialog dialog) {
								super.onPositive(dialog);
								// Opening the next dialog from this callback is what orders the
								// two dialogs, so the first-launch dialog follows only an OK press
								// on the changelog.
								showFirstLaunch(context);
							}
						})
						.positiveText(R.string.ok)
						.show();
	}
	
	public void showFirstLaunch(final Context context) {
		LayoutInflater inflaterOther = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflaterOther.inflate(R.layout.dialog_ux, null);
		TextView alertMessage = (TextView) layout.findViewById(R.id.alertMessage);
		CheckBox alertPref = (CheckBox) layout.findViewById(R.id.alertPref);
		
		alertMessage.setText(Html.fromHtml(context.getString(R.string.first_launch_detail)));
		// Without this movement method, links in the HTML string are drawn but do not respond to
		// taps.
		alertMessage.setMovementMethod(LinkMovementMethod.getInstance());
		alertPref.setChecked(true);
		alertPref.setText(R.string.pref_text);
		
		// The dialog is not cancelable, so back presses and outside touches leave it open and only
		// the OK button, which dismisses it, closes it.
		new AlertDialog.Builder(context)
						.setTitle(R.string.first_launch_title)
						.setView(layout)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.dismiss();
							}
						})
						.setCancelable(false)
						.show();
	}
}
