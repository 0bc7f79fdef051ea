package com.fenlerix.android.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.library.TrackedCoyoteServiceTest;
import com.fenlerix.android.broadcast.CustomBroadcastReceiver;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The engine's parameters kept in the preferences, backed up to the debug folder and restored from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class ParameterManagerTest {

    @Test
    public void engineParametersAreSavedBackedUpAndRestoredAtTheNextStart() throws Exception {
        CoyoteApplication app = TrackedCoyoteServiceTest.initializedApplication();
        // This is the application's own manager, the one the engine reports to.
        ParameterManager manager = ReflectionHelpers.getField(app, "parameters");
        final List<Intent> updates = new ArrayList<>();
        CustomLocalBroadcastManager.getInstance().registerReceiver(new CustomBroadcastReceiver(ThreadCallback.MAIN_THREAD) {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new android.content.IntentFilter("ParametersIntentUpdate"));

        // the engine raises the acceleration threshold (id 13, 30 by default)
        manager.on_parameters(List.of(new com.fenlerix.library.common.model.parameters.ParameterModel(13, 45)));
        // This delivers the update broadcast to the main-thread receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45, app.getParameters().getInt("CONFIG_ACCELERATION_THRESHOLD", -1));
        File backup = new File(CoyoteApplication.getDebugDir(), "CoyotePrefs.xml");
        assertTrue(backup.exists());
        // The last update carries the changed parameter as an id and value pair.
        List<ParameterModel> sent = updates.get(updates.size() - 1).getParcelableArrayListExtra("param");
        assertEquals(List.of(13, 45), List.of(sent.get(0).getId(), sent.get(0).getValue()));

        // a value written behind the manager's back is replaced by the backup at the next start (a value
        // of another length: the preferences reload a copied file when its size or time changed)
        app.getSharedPreferences("CoyotePrefs", Context.MODE_PRIVATE).edit().putInt("CONFIG_ACCELERATION_THRESHOLD", 1234).commit();
        PreferencesParameters restored = new PreferencesParameters(app);
        // Building a manager on these parameters restores them from the backup, so they read 45
        // again.
        new ParameterManager(app, app.getPreferences(), restored);
        assertEquals(45, restored.getInt("CONFIG_ACCELERATION_THRESHOLD", -1));
    }
}
