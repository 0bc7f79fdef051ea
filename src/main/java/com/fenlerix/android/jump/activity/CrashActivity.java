package com.fenlerix.android.jump.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.fenlerix.android.app.jump.R;

/**
 * {@link Activity} showing an error {@link Dialog} to the user after a crash.
 */
public class CrashActivity extends Activity {
    /** The dialog shown while this activity is started. */
    private Dialog errorDialog;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title_error)).setMessage(
                R.string.dialog_crash_message);

        // Add a confirm button to dismiss the dialog
        builder.setPositiveButton(getString(R.string.ok), null);
        errorDialog = builder.create();
        
        // Adding a listener to finish the activity (remove it from the stack) when dialog has been dismissed
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public final void onDismiss(DialogInterface dialog) {
				// Relaunch check runs before finish(), while this activity still counts as
				// created.
				initAppAfterCrash();
				// Finishing CrashActivity after
				CrashActivity.this.finish();
			}
		});
	}

	protected void onStart() {
		super.onStart();
        // Show ErrorDialog
        errorDialog.show();
	};

	protected void onStop() {
		// Dismissing here fires the dismiss listener, so leaving the screen also finishes this
		// activity and may relaunch the app.
		errorDialog.dismiss();
		super.onStop();
	};
	
	/*
	 * Called when the crash dialog is dismissed.
	 * Relaunches the application if no other activity is left.
	 */
	private void initAppAfterCrash() {
		// Relaunch only if this is the single created activity
		if (ActivityCounter.getCreatedCount() == 1)
		{
		  Intent intent = new Intent();
		  intent.setAction("com.fenlerix.android.n3.app.N3Activity");
		  // NEW_TASK lets the relaunched activity start outside the task this activity is about to
		  // leave.
		  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  startActivity(intent);
		}
	}
}
