/*
 * Drives the settings screen's visual and audio theme pickers from download to selection. Before
 * each test, the application is initialised and a downloads provider package is installed. The
 * per-process downloader singletons and the shadow download counter are reset, and a catalog is
 * queued: night as both visual and audio theme, voice as audio only. A test clicks a row's
 * download button and answers the dialog. It then writes the archive to the request's destination
 * and broadcasts completion, waits for installation, and picks the row. Finally it checks
 * preferences, the theme manager and the installed files.
 */
package com.lordevia.android.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.icoyote.downloader.AudioThemeDownloader;
import com.fenlerix.android.icoyote.downloader.ThemeDownloader;
import com.fenlerix.android.jump.activity.settings.SettingsActivity;
import com.fenlerix.android.jump.alertoverlay.ActivityLauncher;
import com.fenlerix.android.jump.alertoverlay.ThemeInstaller;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The visual and audio theme pickers: a catalog theme is downloaded from its row, then picked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ThemePickersTest.MountedStorage.class, shadows = ThemePickersTest.ShadowSystemDownloads.class)
public class ThemePickersTest {

    /** The application on a device whose storage is mounted before it starts (the host's part). */
    public static class MountedStorage extends ICoyoteNewApplication {
        @Override
        public void onCreate() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            super.onCreate();
        }
    }

    /** The system download service as Android reports a new download: total size unknown (-1) until it runs. */
    @Implements(DownloadManager.class)
    public static class ShadowSystemDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            // The shadow's own enqueue assigns the id; afterwards only the request's reported
            // total size is overwritten.
            long id = super.enqueue(request);
            shadowOf(request).setTotalSize(-1);
            return id;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    /**
     * Bytes served as the catalog's archives; their MD5s go into the profiles so the two match.
     */
    private byte[] visual;
    private byte[] audio;

    @Before
    public void openSettings() throws Exception {
        // the start path waits for the storage and creates the engine; the host has the system download provider
        for (int i = 0; i < 500 && !CoyoteApplication.getInstance().isInitDone(); i++) Thread.sleep(10);
        CoyoteApplication.getInstance().initialize();
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        // the downloaders are kept per process, and the application is new with each test
        ReflectionHelpers.setStaticField(ThemeDownloader.class, "instance", null);
        ReflectionHelpers.setStaticField(AudioThemeDownloader.class, "instance", null);
        // Android numbers downloads from 1 (0 is what a theme never downloaded holds)
        ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
        CoyoteApplication.getInstance().getThemeManager().setTheme("default");
        // the catalog's archives: the embedded default theme's files under other names
        visual = asset("themes/default.zip");
        audio = asset("audio_themes/default.zip");
        // the sync hands over the catalog: the night theme (visual and audio) and the voice audio theme
        ThemeInstaller.queueThemeDownload(app, profile("night", "2.0", md5(visual)).replace("\"assets\":{", "\"assets\":{\"mdpi\":{") + "}", false);
        ActivityLauncher.launch(app, profile("night", "2.0", md5(audio)), false);
        // the audio downloader keys a new theme by the millisecond of its request: one asked for in the
        // same millisecond would replace it
        Thread.sleep(1);
        ActivityLauncher.launch(app, profile("voice", "1.0", md5(audio)), false);
        // setup brings the activity to resumed and visible; the from extra is set to menu.
        controller = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class).putExtra("from", "menu")).setup();
        activity = controller.get();
        SettingsScreensTest.click(activity, "skin");
    }

    @After
    public void closeSettings() {
        // Tears the activity down in pause, stop, destroy order.
        controller.pause().stop().destroy();
        // Resets the process-wide default handler so one installed during the test does not carry
        // over to the next.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    private static String md5(byte[] data) throws Exception {
        // BigInteger with signum 1 reads the digest as unsigned but drops leading zeros, so %032x
        // pads them back, e.g. a digest starting 0x0A prints as 0a rather than a.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /**
     * Built by concatenation with no escaping, so keys and versions must not contain quotes; the
     * archive url is the key plus .zip.
     */
    private static String profile(String key, String version, String md5) {
        return "{\"key\":\"" + key + "\",\"version\":\"" + version + "\",\"display_name\":{\"fr\":\"" + key
            + "\"},\"assets\":{\"url\":\"" + key + ".zip\",\"download_size\":10,\"extract_size\":20,\"md5\":\"" + md5 + "\"}}";
    }


    /** The row's download button, then "yes" in the mobile data question. */
    private static void download(View row) {
        row.findViewById(R.id.preference_item_download).performClick();
        // Takes the most recent dialog, so the mobile data question must be the last one opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_negative_btn).performClick();
    }

    /** Plays the system's part: the enqueued download completes with the given bytes. */
    private void complete(long id, byte[] archive) throws Exception {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is looked up by the id that enqueue returned; its destination URI names the
        // file the downloader expects.
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        File pending = new File(shadowOf(request).getDestination().getPath());
        // The destination directory may not exist yet, so it is created first.
        pending.getParentFile().mkdirs();
        Files.write(pending.toPath(), archive);
        // Successful is set before the completion broadcast, so a receiver querying the download
        // finds it finished.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /**
     * Polls up to 250 rounds of 20 ms, about five seconds, draining the main looper each time. A
     * timeout fails here rather than at a later check.
     */
    private static void await(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.get(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.get());
    }

    /**
     * The view with that id must be a TextView, or the cast throws ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void visualThemeRowDownloadsThemeThenItsSoundsAndIsPicked() throws Exception {
        SettingsScreensTest.click(activity, "pack");
        ListView list = SettingsScreensTest.shown(activity).getView().findViewById(android.R.id.list);
        // One row, matching the single visual theme queued in the catalog.
        assertEquals(1, list.getCount());
        download(list.getAdapter().getView(0, null, list));
        ThemeDownloader.ThemeDownload night = ThemeDownloader.getInstance(app).findByThemeKey("night");
        // The click alone moves the theme to DOWNLOADING, before any bytes exist.
        assertEquals(ThemeDownloader.ThemeState.DOWNLOADING, night.getState());
        complete(night.getDownloadId(), visual);
        await(() -> night.getState() == ThemeDownloader.ThemeState.INSTALLED);

        // once the theme is in, its row starts the download of the theme's sounds
        await(() -> "2/2 0%".equals(text(list.getAdapter().getView(0, null, list), R.id.preference_item_download_progress_txt)));
        AudioThemeDownloader.ThemeDownload sounds = AudioThemeDownloader.getInstance(app).findByThemeKey("night");
        complete(sounds.getDownloadId(), audio);
        await(() -> sounds.getState() == AudioThemeDownloader.ThemeState.INSTALLED);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.preference_item_layout).getVisibility());

        // picked: the screen shows the theme's colours (the default theme here has no files)
        int background = ((ColorDrawable) activity.findViewById(R.id.settings_layout).getBackground()).getColor();
        // The checks after the click do not wait, so picking must apply the theme before
        // performItemClick returns.
        list.performItemClick(row, 0, 0);
        assertTrue(background != ((ColorDrawable) activity.findViewById(R.id.settings_layout).getBackground()).getColor());
        assertEquals("night", PreferenceManager.getDefaultSharedPreferences(app).getString("pack", null));
        // Picking a visual theme is expected to set the audio pack preference as well.
        assertEquals("night", PreferenceManager.getDefaultSharedPreferences(app).getString("audiopack", null));
        assertEquals("night", CoyoteApplication.getInstance().getThemeManager().getThemeName());
        assertTrue(CoyoteApplication.getInstance().getThemeManager().getSkinDir().contains("/night/"));
        // Installed files go under the key and the profile version, night/2.0.
        assertTrue(new File(CoyoteApplication.getThemeDir(), "night/2.0/Theme.properties").isFile());
        assertTrue(SettingsScreensTest.shown(activity) instanceof com.lordevia.android.SettingsFragmentWithIcon);
    }

    @Test
    public void audioThemeRowDownloadsTheVoiceAndIsPicked() throws Exception {
        SettingsScreensTest.click(activity, "audiopack");
        ListView list = SettingsScreensTest.shown(activity).getView().findViewById(android.R.id.list);
        // Two rows, since night and voice were both queued as audio themes; their order is not
        // fixed, so voice's position is looked up.
        assertEquals(2, list.getCount());
        int voice = ((AudioThemeDownloader.ThemeDownload) list.getItemAtPosition(0)).getThemeKey().equals("voice") ? 0 : 1;
        download(list.getAdapter().getView(voice, null, list));
        AudioThemeDownloader.ThemeDownload sounds = AudioThemeDownloader.getInstance(app).findByThemeKey("voice");
        complete(sounds.getDownloadId(), audio);
        await(() -> sounds.getState() == AudioThemeDownloader.ThemeState.INSTALLED);
        // One more drain lets the list refresh after installation before the row is rebuilt and
        // clicked.
        ShadowLooper.idleMainLooper();

        // The position also serves as the item id argument.
        list.performItemClick(list.getAdapter().getView(voice, null, list), voice, voice);
        assertEquals("voice", PreferenceManager.getDefaultSharedPreferences(app).getString("audiopack", null));
        assertTrue(CoyoteApplication.getInstance().getThemeManager().getSkinDir().contains("/voice/"));
        // The voice theme installs under voice/1.0, with beep.wav among its files.
        assertTrue(new File(CoyoteApplication.getCoyoteAudioThemeDir(), "voice/1.0/beep.wav").isFile());
        assertTrue(SettingsScreensTest.shown(activity) instanceof com.lordevia.android.SettingsFragmentWithIcon);
    }
}
