/*
 * Runs the application's DownloadService against Robolectric's DownloadManager and reads what the
 * service reports back to the engine. Helpers build tar.gz and zip archives that hold a file next
 * to its raw MD5 entry, and md5 hashes the whole archive to give the checksum each download model
 * expects. complete plays the system's side for the last listed download: it writes the bytes to
 * that request's destination, marks the request successful, broadcasts the completion and drains
 * the main looper. The test reaches the service and the engine's result list through reflection,
 * and reads the results in the order the completions were delivered.
 */
package com.fenlerix.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.host.ShadowCoyoteServiceAPIImpl;
import com.fenlerix.library.common.model.download.AlertDatabaseDownloadModel;
import com.fenlerix.library.common.model.download.CartographyDownloadModel;
import com.fenlerix.library.common.model.download.SpeedLimitDownloadModel;
import com.fenlerix.library.common.model.download.result.AlertDatabaseDownloadResultModel;
import com.fenlerix.library.common.model.download.result.SpeedLimitDownloadResultModel;
import com.fenlerix.library.download.DownloadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The engine's download requests go through the application's download service: speed-limit and alert database results come back to the engine, maps are installed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class DownloadServiceTest {

    @After
    public void tearDown() {
        // Clears the JVM-wide default handler after each test, so a handler set while this test
        // ran does not stay in force for later tests in the same JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder s = new StringBuilder();
        // Each digest byte becomes two uppercase hex characters, so 0x0A becomes "0A" and the
        // 16-byte digest gives 32 characters.
        for (byte x : MessageDigest.getInstance("MD5").digest(data)) s.append(String.format("%02X", x));
        return s.toString();
    }

    /** A tar.gz holding the file and its raw MD5, as the servers publish them. */
    private static byte[] archive(String name, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(bytes))) {
            // Two entries in this order: the named file, then name + ".md5" holding the 16 raw
            // digest bytes of the content rather than hex text.
            for (Object[] e : new Object[][] {{name, content}, {name + ".md5", MessageDigest.getInstance("MD5").digest(content)}}) {
                TarArchiveEntry entry = new TarArchiveEntry((String) e[0]);
                // The tar header carries the size, so it is set before the entry is opened and
                // must match the bytes written next.
                entry.setSize(((byte[]) e[1]).length);
                tar.putArchiveEntry(entry);
                tar.write((byte[]) e[1]);
                tar.closeArchiveEntry();
            }
        }
        // The bytes are read only after the try block, because closing the tar stream also writes
        // the gzip trailer.
        return bytes.toByteArray();
    }

    /** A zip holding a country map and its raw MD5. */
    private static byte[] zip(String name, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
            // Opening the next entry closes the previous one, and closing the stream at the end of
            // the try writes the zip directory before the bytes are taken.
            zip.putNextEntry(new ZipEntry(name + ".md5"));
            zip.write(MessageDigest.getInstance("MD5").digest(content));
        }
        return bytes.toByteArray();
    }

    /** Plays the system's part: the last download enqueued completes with the given bytes. */
    public static void complete(byte[] archive) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor all = manager.query(new DownloadManager.Query());
        // The loop keeps the id of the last row the query returns; with nothing enqueued it stays
        // -1.
        long id = -1;
        while (all.moveToNext()) id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
        all.close();
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        File pending = new File(shadowOf(request).getDestination().getPath());
        // The destination's parent directory may not exist yet in the test file system.
        pending.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pending)) {
            out.write(archive);
        }
        // The status is set before the broadcast so that a receiver querying the request finds it
        // successful.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the main looper so the completion receiver has handled the broadcast before
        // complete returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void engineDownloadsCompleteAndReportBack() throws Exception {
        // the system's downloads land in the app's external files, the storage root once mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CoyoteApplication app = CoyoteApplication.getInstance();
        // Waits at most 100 × 50 ms = 5 s for the application's own startup before the storage is
        // prepared and the application initialized.
        for (int i = 0; i < 100 && !app.isInitDone(); i++) Thread.sleep(50);
        CoyoteApplication.getStorage().prepare();
        app.initialize();
        // The engine's service API is read through its shadow, which holds both the download
        // service and the list the results are appended to.
        ShadowCoyoteServiceAPIImpl engine = Shadow.extract(ReflectionHelpers.getField(app.getEngine(), "coyoteServiceApi"));
        DownloadService downloads = ReflectionHelpers.getField(engine, "downloadService");
        List<Object> results = ReflectionHelpers.getField(engine, "downloadResults");
        byte[] data = "speed limits".getBytes(StandardCharsets.UTF_8);

        byte[] patch = archive("FR.patch", data);
        // The expected checksum is the MD5 of the whole tar.gz, not of the file inside it.
        downloads.addSpeedLimitDownload(new SpeedLimitDownloadModel("http://127.0.0.1/sl/fr.tgz", md5(patch), 7, "FR", true));
        complete(patch);
        byte[] database = archive("alerts.db", data);
        downloads.addAlertDatabaseDownload(new AlertDatabaseDownloadModel("http://127.0.0.1/db/fr.tgz", md5(database), 12, "FR", 1));
        complete(database);
        // a damaged archive: the engine is told of the checksum error
        downloads.addAlertDatabaseDownload(new AlertDatabaseDownloadModel("http://127.0.0.1/db/be.tgz", md5(database), 13, "BE", 1));
        // Delivers the speed-limit archive to a request that expects the alert database's
        // checksum, so the two MD5 values differ.
        complete(patch);
        // a hidden country map starts at once (the system download provider is there) and is installed in the map directory
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(provider);
        byte[] map = zip("fr.map", data);
        // The sizes passed are the zip's length and the unpacked content's length.
        downloads.addCartographyDownload(new CartographyDownloadModel("http://127.0.0.1/carto/fr.zip", md5(map), "France", map.length, data.length, 3, true, "FR"));
        complete(map);
        File installed = new File(CoyoteApplication.getMapDir(), "fr/fr.map");
        // Polls for up to 5 s because the map file appears only after complete has returned.
        for (int i = 0; i < 100 && !installed.isFile(); i++) Thread.sleep(50);

        assertTrue(installed.isFile());
        // Only the speed-limit and alert database downloads add results here, in the order they
        // completed: the FR patch, database 12, then BE.
        assertEquals(3, results.size());
        SpeedLimitDownloadResultModel speedLimit = (SpeedLimitDownloadResultModel) results.get(0);
        assertTrue(speedLimit.isDownloadSuccessed());
        assertEquals(7, speedLimit.getSpeedLimitDownload().getNewVersion());
        // The patch is unpacked from its tar.gz into the speed-limit patch directory under its
        // entry name.
        assertTrue(new File(CoyoteApplication.getSpeedLimitPatchDir(true), "FR.patch").isFile());
        AlertDatabaseDownloadResultModel database12 = (AlertDatabaseDownloadResultModel) results.get(1);
        assertTrue(database12.isDownloadSuccessed());
        assertEquals(12, database12.getAlertDatabaseDownload().getNewVersion());
        // The reported file holds the tar entry's bytes, which are the same "speed limits" text
        // that every archive in this test carries.
        assertEquals("speed limits", new String(Files.readAllBytes(new File(database12.getFilePath()).toPath()), StandardCharsets.UTF_8));
        AlertDatabaseDownloadResultModel database13 = (AlertDatabaseDownloadResultModel) results.get(2);
        assertTrue(database13.getError().isMd5Error());
        assertEquals("BE", database13.getAlertDatabaseDownload().getCountry());
    }
}
