package com.fenlerix.android.jump.view.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.CountryServerUpdateIntent;
import com.fenlerix.android.app.intent.GpsStateIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.host.ShadowCoyoteServiceAPIImpl;
import com.fenlerix.library.common.model.alertprofile.AlertDeclarationProfile;
import com.fenlerix.library.common.model.feedback.AlertDeclarationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class NavWidgetsTest {

    private ShadowCoyoteServiceAPIImpl engine;
    private Activity host;

    /** The application as the start leaves it (initialized, with its engine and a default theme), and a screen. */
    @Before
    public void initializedApplication() throws InterruptedException {
        for (int i = 0; i < 500 && CoyoteApplication.getInstance().getParameters() == null; i++) {
            Thread.sleep(10);
        }
        CoyoteApplication.getInstance().initialize();
        new java.io.File(CoyoteApplication.getThemeDir(), "default/1.0").mkdirs();
        CoyoteApplication.getInstance().getThemeManager().setTheme("default");
        engine = Shadow.extract(ReflectionHelpers.getField(CoyoteApplication.getInstance().getEngine(), "coyoteServiceApi"));
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void noCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void send(Intent intent) {
        CustomLocalBroadcastManager.getInstance().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void toastTellsOfALostGpsUntilTheNextFix() {
        NavToast toast = new NavToast(host);
        host.setContentView(toast);
        toast.registerGpsReceiver();
        send(new GpsStateIntent(GpsStateIntent.GpsState.DISPLAY));
        assertEquals(View.VISIBLE, toast.getVisibility());
        assertEquals(host.getString(R.string.gps_lost), ((TextView) toast.getChildAt(0)).getText().toString());
        send(new GpsStateIntent(GpsStateIntent.GpsState.FIX));
        assertEquals(View.INVISIBLE, toast.getVisibility());
        toast.unregisterGpsReceiver();
    }

    @Test
    public void declarationSendsTheChosenAlertOnTheChosenWay() {
        NavDeclaration declaration = new NavDeclaration(host);
        host.setContentView(declaration);
        List<Object> chosen = new ArrayList<>();
        declaration.setmConfirmAlertListenerListener(item -> chosen.add(item));
        View myWay = declaration.findViewById(R.id.declaration_my_way_button);
        assertEquals(View.INVISIBLE, myWay.getVisibility());
        // the alert database of the country is known
        send(new CountryServerUpdateIntent("FR", 1));
        assertEquals(View.VISIBLE, myWay.getVisibility());

        myWay.performClick();
        List<AlertDeclarationModel> pending = ReflectionHelpers.getField(engine, "pendingDeclarations");
        List<AlertDeclarationModel> declared = ReflectionHelpers.getField(engine, "declarations");
        assertEquals(1, pending.size());
        assertEquals(View.VISIBLE, declaration.findViewById(R.id.declaration_view).getVisibility());

        // the grid hands over the driver's choice: a locked alert only tells so
        AlertDeclarationProfile profile = new AlertDeclarationProfile();
        declaration.onBitmapItemSelected(item(profile.new AlertDeclarationProfileModel(12, 0, true, true, 2)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(declared.isEmpty());

        DeclarationView.BitmapItem radar = item(profile.new AlertDeclarationProfileModel(7, 1, false, true, 1));
        declaration.onBitmapItemSelected(radar);
        assertEquals(1, declared.size());
        assertEquals(7, declared.get(0).getPoiType());
        assertTrue(pending.isEmpty());
        assertEquals(Collections.singletonList(radar), chosen);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, declaration.findViewById(R.id.declaration_view).getVisibility());
    }

    private DeclarationView.BitmapItem item(AlertDeclarationProfile.AlertDeclarationProfileModel model) {
        return new DeclarationView.BitmapItem(host, model.getPoiType(), model, "normal", "pressed", DeclarationView.BitmapItem.Display.CENTER);
    }
}
