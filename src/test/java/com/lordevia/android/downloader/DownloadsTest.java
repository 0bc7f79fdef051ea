/*
 * Runs AlertDbUpdater and MapDownloader on archives built in memory. Each archive is a gzip tar
 * holding a file and its .md5 companion. A test requests the download, hands the bytes over with
 * DownloadServiceTest.complete, and then reads the listener events. Before each test the
 * application is initialised and external storage is set mounted, so the storage root can be
 * prepared. The cases are a good archive, a wrong archive checksum, a wrong per-file checksum, and
 * a speed-limit patch installed in its patch directory.
 */
package com.lordevia.android.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.download.DownloadServiceTest;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.library.common.model.download.AlertDatabaseDownloadModel;
import com.fenlerix.library.common.model.download.SpeedLimitDownloadModel;
import com.lordevia.android.db.AlertDbListener;
import com.lordevia.android.db.AlertDbUpdater;
import com.lordevia.android.download.MapDownloadListener;
import com.lordevia.android.download.MapDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Downloads through DownloadManager: MD5 of the archive, tar.gz extraction, MD5 of each file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class DownloadsTest {

    /**
     * Each listener callback becomes a short string, so count and order can be compared as one
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final byte[] data = "alert database".getBytes(StandardCharsets.UTF_8);

    @Before
    public void mountStorage() throws Exception {
        // the start path waits for the storage and creates the engine
        for (int i = 0; i < 500 && !CoyoteApplication.getInstance().isInitDone(); i++) Thread.sleep(10);
        CoyoteApplication.getInstance().initialize();
        // the system's download lands in the app's external files, the storage root once mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CoyoteApplication.getStorage().prepare();
    }

    private static byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    /**
     * Uppercase, two hex digits per byte, so a 16-byte MD5 gives 32 characters; a negative byte
     * such as -1 formats as FF because %X prints a Byte's unsigned value.
     */
    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    /**
     * Writes exactly two entries, name and then name.md5, each sized before writing as tar
     * requires; the companion holds the raw digest bytes, not hex. Closing the tar stream also
     * finishes the gzip stream, so the bytes are read only after the try block.
     */
    private static byte[] archive(String name, byte[] content, byte[] contentMd5) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(bytes))) {
            for (Object[] e : new Object[][] {{name, content}, {name + ".md5", contentMd5}}) {
                TarArchiveEntry entry = new TarArchiveEntry((String) e[0]);
                entry.setSize(((byte[]) e[1]).length);
                tar.putArchiveEntry(entry);
                tar.write((byte[]) e[1]);
                tar.closeArchiveEntry();
            }
        }
        return bytes.toByteArray();
    }

    private void downloadAlertDatabase(byte[] archive, String md5) throws Exception {
        AlertDbUpdater updater = new AlertDbUpdater(RuntimeEnvironment.getApplication(), new AlertDbListener() {
            public void onFileReady(AlertDatabaseDownloadModel model, String path) { events.add("ready " + path); }
            public void onMd5Failed(AlertDatabaseDownloadModel model) { events.add("md5"); }
            public void onExtractionFailed(AlertDatabaseDownloadModel model) { events.add("extraction"); }
            public void onDownloadFailed(AlertDatabaseDownloadModel model, int errorCode) { events.add("failed"); }
        });
        updater.start();
        updater.requestDownload(new AlertDatabaseDownloadModel("http://127.0.0.1/db/fr.tgz", md5, 12, "FR", 1));
        // The assertions that follow run with no waiting, so the listener events must already be
        // recorded when this call returns.
        DownloadServiceTest.complete(archive);
    }

    @Test
    public void alertDatabaseIsCheckedExtractedAndVerified() throws Exception {
        byte[] archive = archive("alerts.db", data, md5(data));
        downloadAlertDatabase(archive, hex(md5(archive)));
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("ready "));
        // substring(6) drops the "ready " prefix and leaves the extracted file's path.
        assertEquals("alert database", new String(Files.readAllBytes(new File(events.get(0).substring(6)).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void wrongArchiveOrFileChecksumIsReported() throws Exception {
        // The companion digest belongs to other bytes, so the archive is intact but the file
        // inside fails its own check.
        byte[] archive = archive("alerts.db", data, md5("other".getBytes(StandardCharsets.UTF_8)));
        // This archive checksum does not match, and a single md5 event is expected, with no
        // extraction event.
        downloadAlertDatabase(archive, "00000000000000000000000000000000");
        assertEquals("[md5]", events.toString());
        events.clear();
        // With the right archive checksum, the per-file mismatch is still reported through the
        // same md5 callback.
        downloadAlertDatabase(archive, hex(md5(archive)));
        assertEquals("[md5]", events.toString());
    }

    @Test
    public void speedLimitPatchIsInstalledInItsPatchDirectory() throws Exception {
        MapDownloader downloader = new MapDownloader(RuntimeEnvironment.getApplication(), new MapDownloadListener() {
            public void onUpdateReady(SpeedLimitDownloadModel model) { events.add("ready v" + model.getNewVersion()); }
            public void onDownloadFailed(SpeedLimitDownloadModel model, int errorCode) { events.add("failed"); }
            public void onExtractionFailed(SpeedLimitDownloadModel model) { events.add("extraction"); }
            public void onMd5Failed(SpeedLimitDownloadModel model) { events.add("md5"); }
        });
        downloader.start();
        byte[] archive = archive("FR.patch", data, md5(data));
        downloader.requestDownload(new SpeedLimitDownloadModel("http://127.0.0.1/sl/fr.tgz", hex(md5(archive)), 7, "FR", true));
        DownloadServiceTest.complete(archive);
        // The ready event carries the model's version 7, read back through getNewVersion.
        assertEquals("[ready v7]", events.toString());
        // The directory is requested with the same true flag that was passed as the model's last
        // argument.
        assertTrue(new File(CoyoteApplication.getSpeedLimitPatchDir(true), "FR.patch").isFile());
    }
}
