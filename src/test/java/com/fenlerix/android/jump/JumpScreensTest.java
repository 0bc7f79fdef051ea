/*
 * Robolectric tests for two standalone screens. The crash screen shows a dialog, and dismissing it
 * starts the main screen by its action and finishes. The end-of-service screen's store image
 * starts a market view and finishes. Before building the crash screen, the test resets
 * ActivityCounter's static count by reflection and registers a fresh counter, so the screen sees
 * the state of a process that has just started.
 */
package com.fenlerix.android.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ImageView;

import com.fenlerix.android.jump.activity.ActivityCounter;
import com.fenlerix.android.jump.activity.CrashActivity;
import com.fenlerix.android.jump.activity.migration.JumpEndService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JumpScreensTest {

    @Test
    public void crashScreenReachedByCrashHandlersActionRelaunchesTheMainScreenOnDismiss() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // the crash screen comes up in a new process (the handler exits the old one): no activity
        // counted yet, and the application registers the counter when it starts
        java.lang.reflect.Field created = ActivityCounter.class.getDeclaredField("createdCount");
        // createdCount is private and static, so it is opened by reflection and set on a null
        // receiver. Without the reset, activities created by earlier tests in the same run would
        // still be counted.
        created.setAccessible(true);
        created.setInt(null, 0);
        application.registerActivityLifecycleCallbacks(new ActivityCounter());
        Intent crash = new Intent("com.fenlerix.android.jump.activity.CrashActivity");
        // Resolving the bare action checks that the manifest routes it to CrashActivity, since no
        // component is set on the intent.
        ResolveInfo target = application.getPackageManager().resolveActivity(crash, 0);
        assertEquals(CrashActivity.class.getName(), target.activityInfo.name);

        ActivityController<CrashActivity> controller = Robolectric.buildActivity(CrashActivity.class, crash).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // Draining the main looper lets any work posted by the dismiss run before the next started
        // activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent relaunch = shadowOf(application).getNextStartedActivity();
        assertEquals("com.fenlerix.android.n3.app.N3Activity", relaunch.getAction());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void endOfServiceScreenOpensTheStoreAndCloses() {
        JumpEndService activity = Robolectric.buildActivity(JumpEndService.class).setup().get();
        ImageView store = activity.findViewById(com.fenlerix.android.app.jump.R.id.jump_end_image_google_play);
        store.performClick();
        // The click is checked through the intent it started, a view action on a market URI.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market", next.getData().getScheme());
        assertTrue(activity.isFinishing());
    }
}
