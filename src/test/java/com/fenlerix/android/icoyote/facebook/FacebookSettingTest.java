/*
 * Exercises the social sign-in for the FACEBOOK network type and the settings row that shows it.
 * SocialController.connect is followed by onActivityResult with request code 6, and a callback
 * records "failed" or "in" in order. After a successful answer the facebook_enabled preference is
 * set, and a FacebookPreference row built from the facebook_preference layout shows the connected
 * title. Clicking the row's arrow signs out, clears the preference and switches the title to the
 * connect prompt.
 */
package com.fenlerix.android.icoyote.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class FacebookSettingTest {

    @Test
    public void facebookSettingFollowsTheSignInAndItsArrowSignsOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SocialController controller = new SocialController(activity);
        final List<String> results = new ArrayList<>();
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onLoginSucceeded() {
                results.add("in");
            }

            @Override
            public void onLoginFailed(String reason) {
                results.add("failed");
            }
        };

        // the sign-in screen comes back without an account: not signed in
        controller.connect(SocialController.SocialNetworkType.FACEBOOK, callback);
        // A cancelled result with no data calls onLoginFailed and leaves the network disconnected.
        controller.onActivityResult(6, Activity.RESULT_CANCELED, null);
        assertEquals("[failed]", results.toString());
        assertFalse(controller.isConnected(SocialController.SocialNetworkType.FACEBOOK));

        // this test's own sign-in answer
        controller.connect(SocialController.SocialNetworkType.FACEBOOK, callback);
        // A successful answer carries the access token and the first and last names as extras.
        controller.onActivityResult(6, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "token").putExtra("first_name", "Ada").putExtra("last_name", "Lovelace"));
        assertEquals("[failed, in]", results.toString());
        assertTrue(ICoyoteNewApplication.getInstance().getPreferences().getBoolean("facebook_enabled"));

        FacebookPreference preference = new FacebookPreference(activity, null);
        preference.setLayoutResource(R.layout.facebook_preference);
        // getView inflates the row into a throwaway FrameLayout parent, and the looper is then
        // idled so that updates the row posted have set its title.
        View row = preference.getView(null, new FrameLayout(activity));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.sn_settings_connected_as),
                ((TextView) row.findViewById(R.id.facebook_title)).getText().toString());

        row.findViewById(R.id.facebook_settings_arrow).performClick();
        assertFalse(controller.isConnected(SocialController.SocialNetworkType.FACEBOOK));
        // The connect prompt formats the network name into its string.
        assertEquals(activity.getString(R.string.sn_settings_connect_to, "Facebook"), ((TextView) row.findViewById(R.id.facebook_title)).getText().toString());
        assertFalse(ICoyoteNewApplication.getInstance().getPreferences().getBoolean("facebook_enabled"));
    }
}
