/*
 * Web-view activity that shows a disclaimer page stored in the app's internal files directory,
 * using the activity_webview layout.
 */
package com.fenlerix.android.icoyote.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlerix.android.app.jump.R;

public class ICoyoteDisclaimerActivity extends ICoyoteWebViewActivity {
	
	public static Intent createIntent(final Context applicationContext) {
		Intent intent = new Intent(applicationContext, ICoyoteDisclaimerActivity.class);
        String sDisclaimerPage = ICoyoteNewApplication.getDisclaimerPage();
        intent.putExtra("url_to_load", "file://" + applicationContext.getFilesDir() + "/" + sDisclaimerPage);
		return intent;
	}
	
    public ICoyoteDisclaimerActivity() {
        super(R.layout.activity_webview);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
