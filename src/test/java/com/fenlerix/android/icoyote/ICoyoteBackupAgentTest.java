/*
 * Creates the backup agent through Robolectric, fills the settings it reads and runs onBackup
 * twice against outputs from BackupDataOutputFactory, whose shadow lists each written entity. The
 * first run, without default_country_set, must write nothing; the second must write four keys in a
 * fixed order with their encoded values.
 */
package com.fenlerix.android.icoyote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataOutput;

import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.lordevia.service.android.SharedPreferencesSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataOutputFactory;

/** The backup agent the manifest names, writing to the host's backup data output (no native file here). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class ICoyoteBackupAgentTest {

    @After
    public void tearDown() {
        // Resets the JVM-wide default uncaught exception handler, so none set during the test
        // carries into later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static List<String> keys(BackupDataOutput output) {
        List<String> keys = new ArrayList<>();
        // The keys come back in the order the agent wrote them, which the equality check on the
        // list relies on.
        for (BackupDataEntity entity : shadowOf(output).getEntities()) {
            keys.add(entity.key());
        }
        return keys;
    }

    @Test
    public void backsUpCountryAndLanguageOnlyOnceTheSetupIsComplete() throws Exception {
        ICoyoteBackupAgent agent = Robolectric.buildBackupAgent(ICoyoteBackupAgent.class).create().get();
        SharedPreferencesSettings settings = ICoyoteNewApplication.getInstance().getPreferences();
        settings.setString("default_country_code", "BE");
        settings.setBoolean("location_chosen", true);
        settings.setBoolean("language_set", true);

        // the default country is not set yet: nothing is written
        BackupDataOutput partial = BackupDataOutputFactory.newInstance();
        // Null old and new state descriptors are passed, and both runs shown here work with them.
        agent.onBackup(null, partial, null);
        assertTrue(keys(partial).isEmpty());

        settings.setBoolean("default_country_set", true);
        BackupDataOutput full = BackupDataOutputFactory.newInstance();
        agent.onBackup(null, full, null);
        assertEquals(List.of("location_backup_key", "language_backup_key", "flag_backup_key", "version_backup_key"), keys(full));
        List<BackupDataEntity> entities = shadowOf(full).getEntities();
        assertArrayEquals("BE".getBytes(), entities.get(0).data());
        assertArrayEquals("fr".getBytes(), entities.get(1).data());
        assertArrayEquals(new byte[] {1}, entities.get(2).data());
        // The version entry is four bytes that read as the big-endian int 2, while the flag entry
        // is the single byte 1.
        assertArrayEquals(new byte[] {0, 0, 0, 2}, entities.get(3).data());
    }
}
