/*
 * Entry screen: when the skip_login_activity or registration_finished setting is true, it opens
 * the main N3Activity at once and finishes without a layout. Otherwise the login and create
 * buttons open the web shop under request 1234; that result opens the presentation web view under
 * 1235, whose result opens the main screen. "Later" asks for confirmation: yes goes to the shop,
 * and no calls disableSkipLoginActivity and goes to the web view. While resumed it is tracked and
 * registered as a DrabeFen listener, and onPause undoes both.
 */
package com.fenlerix.android.icoyote.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.lordevia.sound.CoyoteSoundManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.drabefen.MLDisplayObserver;
import com.fenlerix.android.drabefen.dialog.MLAlertDialogBuilder;
import com.fenlerix.android.n3.app.N3Activity;
import com.fenlerix.android.n3.app.N3WakeLockFragmentActivity;
import com.fenlerix.android.tracking.IJumpTracker;
import com.fenlerix.android.tracking.JumpTrackerProxy;
import com.rennorex.android.layout.AutoResizeTextView;

public class ICoyoteLoginActivity extends N3WakeLockFragmentActivity implements View.OnClickListener, MLDisplayObserver
{
	private AutoResizeTextView loginButton;
	private AutoResizeTextView createButton;
	private Button laterButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppSettings appSettings = (AppSettings) ICoyoteNewApplication.getInstance().getPreferences();
        if (appSettings.getBoolean("skip_login_activity") || appSettings.getBoolean("registration_finished")) {
			// Skipping setContentView leaves all three button fields null, so onClick matches none
			// of them.
			openMainScreen();
        } else {
        
			setContentView(R.layout.login_layout);

			loginButton = (AutoResizeTextView) findViewById(R.id.button_login);
			createButton = (AutoResizeTextView) findViewById(R.id.button_create);
			laterButton = (Button) findViewById(R.id.button_later);
			
			// Each button is wired only if the layout provides it, so a layout that lacks one
			// still works.
			if (loginButton != null) {
				loginButton.setOnClickListener(this);
			}
			
			if (createButton != null) {
				createButton.setOnClickListener(this);
			}

			if (laterButton != null) {
				laterButton.setOnClickListener(this);
			}
       
        }
        
    }
    
    @Override
    protected void onResume() {
       super.onResume();         
       JumpTrackerProxy.getTracker().trackActivity(this, IJumpTracker.ActivityId.Login);
       ((ICoyoteNewApplication) getApplicationContext()).registerDrabeFenListener(this);

       // Fullscreen while DrabeFen is connected; before API 16 only the window flag exists.
       if (((ICoyoteNewApplication) getApplicationContext()).isDrabeFenConnected()) {
            if (Build.VERSION.SDK_INT < 16) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, mirroring the registration in onResume, so the
        // listener is registered only while this activity is resumed.
        JumpTrackerProxy.getTracker().onActivityEnd(this);
		((ICoyoteNewApplication) getApplicationContext()).unregisterDrabeFenListener(this);
        super.onPause();     
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String.format("onActivityResult(%d, %d)", requestCode, resultCode);
        // The result code is not checked, so returning from the shop by any means, including
        // cancelling, moves on to the web view; likewise, any result for 1235 opens the main
        // screen.
        if (requestCode == 1234) {
        	openWebView();
        } else if (requestCode == 1235) {
        	openMainScreen();
        } else if (requestCode == 1237 || requestCode == 1239) {
        	// directly finish, we don't need to follow up
        	finish();
        }
	}
	
	private void openMainScreen() {
        Intent intent = new Intent(this, N3Activity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK; combined, they empty the task so
        // Back cannot return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Finishing also covers the skip path in onCreate, where this activity never shows a
        // layout.
        finish();
	}

	final void openWebView() {
		// Request code 1235 routes the web view's result to openMainScreen in onActivityResult.
		Intent intent = ICoyoteWebViewActivity.createPresentationIntent(this);
		startActivityForResult(intent, 1235); 
	}
	
	final void openWebShop() {
		// Request code 1234 routes the shop's result to openWebView in onActivityResult.
		Intent intent = ICoyoteWebShopActivity.createShopIntent(this);
		startActivityForResult(intent, 1234);
	}
    
	@Override
	public void onClick(View v) {
		// Login and create share one flow; only the tracked event differs.
		if (v == loginButton || v == createButton) {
			CoyoteSoundManager.onSettingsChanged();    		
			JumpTrackerProxy.getTracker().trackEvent(v == loginButton ? IJumpTracker.EventId.LoginConnect : IJumpTracker.EventId.LoginCreate);
			openWebShop();
		} else if (v == laterButton) {
			CoyoteSoundManager.onSettingsChanged();    		
			JumpTrackerProxy.getTracker().trackEvent(IJumpTracker.EventId.LoginLater);
			
			// The dialog's yes path leads to the shop, as login does, while no goes straight to
			// the presentation web view and skips the shop.
			MLAlertDialogBuilder db = new MLAlertDialogBuilder(this);

			db.setMessage(R.string.later_dialog_message)
			        .setPositiveButton(R.string.innerscreen_bottom_bar_button_yes, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
							CoyoteSoundManager.onSettingsChanged();    		
			                JumpTrackerProxy.getTracker().trackEvent(IJumpTracker.EventId.LoginLaterYes);
			                openWebShop();
			            }
			        })
			        .setNegativeButton(new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
							CoyoteSoundManager.onSettingsChanged();    		
			                JumpTrackerProxy.getTracker().trackEvent(IJumpTracker.EventId.LoginLaterNo);
			                
			                AppSettings appSettings = (AppSettings) ICoyoteNewApplication.getInstance().getPreferences();
							appSettings.disableSkipLoginActivity();
			                openWebView();
			            }
			        });
			Dialog dialog = db.create();
			dialog.show();
		}
	}
    
}
