package com.fenlerix.android.n3.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.CountryServerUpdateIntent;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.service.ICoyoteService;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.view.component.DeclarationView;
import com.fenlerix.android.jump.view.component.NavSpeedPanel;
import com.fenlerix.android.n3.service.StartupStateMachineTest;
import com.fenlerix.android.n3.view.page.Nav;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen, started by the host behind the service end-date check once the splash has
 * installed the themes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class MainScreenTest {

    private ICoyoteNewApplication application;

    @Before
    public void setUp() throws Exception {
        application = (ICoyoteNewApplication) RuntimeEnvironment.getApplication();
        // no push server here: the registration address points at a closed local port
        application.getPreferences().setString("web.pushnotification.url", "http://127.0.0.1:9/register");
        // the splash installs and sets the themes, then leaves for the end-of-service screen
        StartupStateMachineTest.splashDone();
        assertTrue(application.isReady());
    }

    /** The guidance the screen started is a process singleton: it stops with the test. */
    @After
    public void tearDown() {
        CoyoteGuidance.destroy();
        // its engine stops on the main thread; an open declaration grid redraws on every frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void mainScreenOpensItsNavPageAndStartsTheService() {
        // created and resumed; its window is not drawn here
        N3Activity activity = Robolectric.buildActivity(N3Activity.class).create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment nav = activity.getFragmentManager().findFragmentByTag("nav");
        assertTrue(nav instanceof Nav);
        assertNotNull(nav.getView().findViewById(R.id.navigation_panel));

        // beside the Capptain service its tracker binds
        List<String> services = new ArrayList<>();
        for (Intent service : shadowOf(application).getAllStartedServices()) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(ICoyoteService.class.getName()));
        // the engine is made and started on its stand-in
        assertTrue(application.isInitialized());
    }

    @Test
    public void mainScreenStartedByItsActionAttachesWithItsSpeedPanelAndOpensTheDeclarationGrid() {
        Intent start = new Intent("com.fenlerix.android.n3.app.N3Activity");
        ResolveInfo resolved = application.getPackageManager().resolveActivity(start, 0);
        assertEquals(N3Activity.class.getName(), resolved.activityInfo.name);
        // its window is attached and laid out, as on a device
        N3Activity activity = Robolectric.buildActivity(N3Activity.class, start).setup().get();
        View speedPanel = activity.findViewById(R.id.nav_speed_panel);
        assertTrue(speedPanel instanceof NavSpeedPanel);
        assertTrue(speedPanel.isAttachedToWindow() && speedPanel.isShown() && speedPanel.getWidth() > 0);

        // the alert engine's country broadcast brings the declaration panel's buttons in
        CustomLocalBroadcastManager.getInstance().sendBroadcastSticky(new CountryServerUpdateIntent("FR", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View myWay = activity.findViewById(R.id.declaration_my_way_button);
        assertTrue(myWay.isShown());
        myWay.performClick();
        // the grid redraws on every frame while it is open: run the looper for its slide only
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup grid = activity.findViewById(R.id.declaration_place_holder);
        assertTrue(grid.isShown());
        assertTrue(grid.getChildAt(0) instanceof DeclarationView);
        assertTrue(grid.getChildAt(0).getHeight() > 0);
    }
}
