package com.fenlerix.android.n3.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.service.ICoyoteService;
import com.fenlerix.android.n3.service.StartupStateMachineTest;
import com.fenlerix.android.n3.view.page.Nav;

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
}
