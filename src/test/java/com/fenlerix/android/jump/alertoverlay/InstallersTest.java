/*
 * Tests the installers. AssetInstaller unpacks the guidance voice archive into a folder, and
 * ThemeInstaller installs the default theme, then a newer version fetched through the system
 * DownloadManager. Install callbacks may come from another thread, so events go into a thread-safe
 * list and waitFor polls it while draining the main looper.
 */
package com.fenlerix.android.jump.alertoverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class InstallersTest {

    /**
     * Each test gets a fresh folder, so version files from one install never reach another test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * CopyOnWriteArrayList lets callbacks add from an installer thread while the test thread
     * reads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Cleared both before and after each test, so a handler the application sets cannot affect the
     * next test.
     */
    @org.junit.Before
    @After
    public void noCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private void waitFor(String event) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. The assertion message prints every event
        // received, so a timeout shows what did arrive.
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(events.toString(), events.contains(event));
    }

    private void install(File dir) throws InterruptedException {
        // Cleared so a success from an earlier install cannot satisfy this wait.
        events.clear();
        new AssetInstaller(dir.getPath(), "guidance_audio_themes").install(RuntimeEnvironment.getApplication(), new InstallListener() {
            public void onInstallSucceeded() { events.add("succeeded"); }
            public void onInstallFailed() { events.add("failed"); }
        });
        waitFor("succeeded");
        // Checked after success, which catches an install that reports both.
        assertFalse(events.contains("failed"));
    }

    @Test
    public void guidanceVoiceArchivesUnpackOncePerVersion() throws Exception {
        File dir = tmp.newFolder("guidanceAudioTheme");
        // First install: the voice file is unpacked under default/, a DONE marker is written, and
        // no voice[1.0].zip is left there.
        install(dir);
        File voice = new File(dir, "default/FR/arrive.mp3");
        assertTrue(voice.exists());
        assertTrue(new File(dir, "default/DONE").exists());
        assertFalse(new File(dir, "default/voice[1.0].zip").exists());

        // up to date: left alone
        voice.delete();
        // Same version again: unpacking must be skipped, so the deleted file stays missing.
        install(dir);
        assertFalse(voice.exists());

        // an older version installed: unpacked again
        Files.write(new File(dir, "default/version").toPath(), "0.9\n".getBytes());
        install(dir);
        assertTrue(voice.exists());
    }

    @Test
    public void themeUpdateDownloadedByTheSystemIsInstalled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the host's part: the system download provider is there on a device
        PackageInfo downloads = new PackageInfo();
        // The downloads provider package is added to the package manager so it is found installed.
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(context.getPackageManager()).installPackage(downloads);
        // and its storage is mounted, where the application keeps its files
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        CoyoteApplication.getStorage().prepare();
        // the default theme from the assets, as the start installs it
        new ThemeInstaller(CoyoteApplication.getThemeDir().getPath()).start(context, new ThemeInstallListener() {
            public void onThemeSelected(String themeName) { events.add("selected " + themeName); }
            public void onThemeInstalled() { events.add("installed"); }
            public void onThemeError(String message) { events.add("error " + message); }
        });
        waitFor("installed");

        // the synced theme document names version 2.0 on the storage server
        String json = ThemeInstaller.readAssetText(context, "profiles/themes_default.json")
                .replace("\"1.0\"", "\"2.0\"").replace("asset://themes/default.zip", "themes/default-2.0.zip");
        ThemeInstaller.queueThemeDownload(context, json, false);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager system = shadowOf(manager);
        // Exactly one request is queued; its id is read from the first row of an unfiltered query.
        assertEquals(1, system.getRequestCount());
        android.database.Cursor row = manager.query(new DownloadManager.Query());
        row.moveToFirst();
        long id = row.getLong(row.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = system.getRequest(id);
        File target = new File(shadowOf(request).getDestination().getPath());
        // The download is acted out by hand: the asset zip is copied to the request's destination,
        // the request is marked successful, and the completion broadcast carries its id.
        target.getParentFile().mkdirs();
        try (java.io.InputStream zip = context.getAssets().open("themes/default.zip")) {
            Files.copy(zip, target.toPath());
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Installing 2.0 is asynchronous. The loop waits up to 300 rounds of 10 ms, about three
        // seconds, for its Theme.properties to appear.
        File theme = new File(CoyoteApplication.getThemeDir(), "default/2.0/Theme.properties");
        for (int i = 0; i < 300 && !theme.exists(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(theme.exists());
    }
}
