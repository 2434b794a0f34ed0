/*
 * Shows a pushed message from the "sndMsg" extra in a dialog titled with the app name; OK opens
 * Intro, and any dismissal finishes the activity. A true "screenFlag" extra takes PushWakeLock's
 * lock while the popup is up, and onDestroy releases it.
 */
package com.obvono.dragonwizardmk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class PushPopup extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getBooleanExtra("screenFlag", false)) {
			PushWakeLock.acquireWakeLock(this);
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(getIntent().getStringExtra("sndMsg"));
		alertDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(PushPopup.this, Intro.class));
			}
		});
		// Dismissal follows the OK click as well as a cancel, so the popup ends either way.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		alertDialog.show();
	}

	@Override
	protected void onDestroy() {
		PushWakeLock.releaseLock();
		super.onDestroy();
	}
}
