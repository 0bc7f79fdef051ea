/*
 * Drives three web-backed screens with Robolectric. Login starts the shop for a result, then the
 * presentation page for a result, then the main N3Activity, and finishes. A registration reported
 * through the shop page's JavaScript bridge makes a later login screen skip straight to
 * N3Activity. The web help opens a tutorial page that finishes when a drive-mode broadcast arrives
 * on the app's local broadcast manager.
 */
package com.fenlerix.android.icoyote.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.drabefen.intent.MLDriveModeIntent;
import com.fenlerix.android.n3.app.N3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class WebScreensTest {

    @Test
    public void loginGoesThroughTheShopAndThePresentationToTheMainScreen() {
        ICoyoteLoginActivity login = Robolectric.buildActivity(ICoyoteLoginActivity.class).setup().get();
        login.findViewById(R.id.button_login).performClick();

        // Each screen is started for a result, so the test answers RESULT_OK itself to move the
        // login flow on to its next step.
        ShadowActivity.IntentForResult shop = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(ICoyoteWebShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        // The shop address carries a partner_id query parameter.
        assertTrue(shop.intent.getStringExtra("url_to_load").contains("partner_id="));
        shadowOf(login).receiveResult(shop.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult presentation = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(ICoyoteWebViewActivity.class.getName(), presentation.intent.getComponent().getClassName());
        shadowOf(login).receiveResult(presentation.intent, Activity.RESULT_OK, null);

        assertEquals(N3Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void webShopRegistrationMakesTheLoginScreenStepAside() {
        ICoyoteWebShopActivity shop = Robolectric.buildActivity(ICoyoteWebShopActivity.class,
                ICoyoteWebShopActivity.createShopIntent(org.robolectric.RuntimeEnvironment.getApplication())).setup().get();
        WebView webView = shop.findViewById(R.id.webview);
        // The shop loads the same partner_id address as soon as it is set up.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("partner_id="));
        // the shop page calls the bridge once the account is made
        ((JavascriptBridge) shadowOf(webView).getJavascriptInterface("iCoyoteNativeBridge")).nativeSetRegistrationFinished();

        // A new login screen, built after the bridge call, forwards at once and finishes without
        // going through its button flow.
        ICoyoteLoginActivity login = Robolectric.buildActivity(ICoyoteLoginActivity.class).setup().get();
        assertEquals(N3Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void webHelpOpensTheTutorialAndAWebPageClosesInDriveMode() {
        ICoyoteNewApplication application = ICoyoteNewApplication.getInstance();
        // The help page's address comes from the webHelpUrl preference.
        Intent open = new Intent(application, ICoyoteWebHelpActivity.class)
                .putExtra("url_to_load", application.getPreferences().getString("webHelpUrl"));
        ICoyoteWebHelpActivity help = Robolectric.buildActivity(ICoyoteWebHelpActivity.class, open).setup().get();
        help.findViewById(R.id.tutorial_link).performClick();
        Intent tutorial = shadowOf(help).getNextStartedActivityForResult().intent;
        // The tutorial link opens a page for a result, and the page's address contains
        // /help/tuto/tuto.
        assertTrue(tutorial.getStringExtra("url_to_load").contains("/help/tuto/tuto"));

        ICoyoteWebViewActivity page = Robolectric.buildActivity(ICoyoteWebViewActivity.class, tutorial).setup().get();
        MLDriveModeIntent driveMode = new MLDriveModeIntent();
        driveMode.setAction("MLDriveModeIntent");
        // driveModeKey set to true is the drive-mode-on case, which closes the page.
        driveMode.putExtra("driveModeKey", Boolean.TRUE);
        CustomLocalBroadcastManager.getInstance().sendBroadcast(driveMode);
        // Idles the main looper so that any work the broadcast posted there has run before the
        // page is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
    }
}
