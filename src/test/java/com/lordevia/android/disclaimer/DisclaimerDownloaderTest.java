/*
 * Tests DisclaimerDownloader against a local HTTP server that holds one page. A known path must be
 * saved under the given name in the application's private files and reported as success. A path
 * the server lacks must be reported as failure. Each listener callback is turned into one word
 * through a one-slot queue.
 */
package com.lordevia.android.disclaimer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.HelpPageServer;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerDownloaderTest {

    /**
     * Blocks up to 20 seconds for the first callback; poll returns null on timeout, which then
     * fails the equality check.
     */
    private static String download(String url, String file) throws Exception {
        final BlockingQueue<String> result = new ArrayBlockingQueue<>(1);
        DisclaimerDownloader.startDownload(RuntimeEnvironment.getApplication(), url, file,
            new DisclaimerDownloadListener() {
                public void onSuccess() { result.add("ok"); }
                public void onFailure() { result.add("ko"); }
                public void onTimeout() { result.add("timeout"); }
            });
        return result.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void pageIsSavedToPrivateFileAndMissingPageFails() throws Exception {
        try (HelpPageServer server = new HelpPageServer()) {
            server.put("/help/disclaimer/1.0/fr/fr/disclaimer.php", "<p>Avertissement</p>");

            assertEquals("ok", download(server.url() + "/help/disclaimer/1.0/fr/fr/disclaimer.php", "disclaimer.html"));
            Context context = RuntimeEnvironment.getApplication();
            try (FileInputStream in = context.openFileInput("disclaimer.html")) {
                assertEquals("<p>Avertissement</p>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }

            // Only the country and language segments differ from the stored page, so the server
            // has nothing at this path.
            assertEquals("ko", download(server.url() + "/help/disclaimer/1.0/gb/en/disclaimer.php", "other.html"));
        }
    }
}
