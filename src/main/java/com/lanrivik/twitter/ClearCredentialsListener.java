/*
 * Signs the user out locally when clicked: it erases the stored name and token pair, removes all
 * WebView cookies, then, if the preference still exists, resets the row's title and summary to the
 * "connect" state and shows a toast. The preference is held weakly, so a listener left on a view
 * does not keep it alive.
 */
package com.lanrivik.twitter;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlerix.android.app.jump.R;

import java.lang.ref.WeakReference;

/**
 * Simple event listener to remove a token from the application's shared preferences
 */
/**
 * Clear credentials for a user
 * 
 */
public final class ClearCredentialsListener implements View.OnClickListener {

	private TextView titleView;
	private TextView summaryView;
	/**
	 * If the preference has been collected, onClick still clears the credentials but skips every
	 * UI update.
	 */
	private WeakReference<TwitterPreference> preferenceRef;
	
	ClearCredentialsListener(TextView titleView, TextView summaryView, TwitterPreference preference) {
		super();
		this.titleView = titleView;
		this.summaryView = summaryView;
		preferenceRef = new WeakReference<TwitterPreference>(preference);
	}

	@Override
	public final void onClick(View view) {
		// Saving null removes the keys, so the getters afterwards return their empty-string
		// defaults and the row reads as disconnected.
		TwitterHelper.saveUserName(view.getContext(), null);
		TwitterHelper.saveToken(view.getContext(), null, null);
		CookieSyncManager.createInstance(view.getContext());
		CookieManager.getInstance().removeAllCookie();

		TwitterPreference preference = preferenceRef.get();
		
		if (preference != null) {
			// Only the text is reset here; gravity, summary visibility and weight change on the
			// next onBindView.
			titleView.setText(preference.getFormattedTitle(R.string.sn_settings_connect_to));
			summaryView.setText(EMPTY);
			
			Toast.makeText(view.getContext(), preference.getFormattedTitle(R.string.sn_clear_credentials), Toast.LENGTH_LONG).show();
	  	TwitterPreference.ConnectionStates validationState = TwitterPreference.ConnectionStates.state_disconnected;
		}
	}

	private final static String EMPTY = "";
}
