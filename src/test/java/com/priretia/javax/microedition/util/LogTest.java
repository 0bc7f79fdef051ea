/*
 * Tests the static Log: messages logged before setLoggingProperties are held and then written once
 * it runs, filtered by the levels configured per channel, into a file whose TIME placeholder
 * becomes a timestamp; an empty log.file opens no file and logging calls still return normally.
 * Each test resets Log first and tearDown resets it again since all of its state is static.
 */
package com.priretia.javax.microedition.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Clears the static configuration and any held messages so one test cannot leak into the
        // next.
        Log.reset();
    }

    @Test
    public void buffersUntilConfiguredThenWritesKeyedLevelsToFile() throws Exception {
        Log.reset();
        Log.debug(Log.ROUTE, "early route detail");
        // Both are held until configuration; only the route line is written later, because route
        // gets debug level while GPS keeps its default, which drops debug.
        Log.debug(Log.GPS, "early gps detail");

        Map<String, String> properties = new HashMap<String, String>();
        // "D" turns on debug for the route channel; GPS has no key, and its default drops info but
        // keeps warnings.
        properties.put("route", "D");
        // TIME is replaced by a timestamp shaped like 8 digits, T, 6 digits, as the name check
        // below requires.
        properties.put("log.file", "test_TIME.log");
        Log.setLoggingProperties(folder.getRoot().getPath(), properties);
        Log.info(Log.ROUTE, "route info");
        Log.info(Log.GPS, "gps info");
        Log.warn(Log.GPS, "gps warning");
        // Writes pending lines before the file is read.
        Log.flush();

        assertTrue(Log.ROUTE.debugEnabled());
        assertFalse(Log.GPS.infoEnabled());
        File[] files = folder.getRoot().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("test_\\d{8}T\\d{6}\\.log"));
        String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(text, text.contains("[route] early route detail"));
        assertFalse(text, text.contains("early gps detail"));
        assertTrue(text, text.contains("[route] route info"));
        assertFalse(text, text.contains("gps info"));
        // The route channel prints as [route] and GPS as [GPS].
        assertTrue(text, text.contains("[GPS] gps warning"));
    }

    @Test
    public void emptyLogFileSettingOpensNoFileAndStopsNoLogging() {
        Log.reset();
        Log.info(Log.ROUTE, "early route info");

        Map<String, String> properties = new HashMap<String, String>();
        properties.put("log.file", "");
        Log.setLoggingProperties(folder.getRoot().getPath(), properties);
        Log.info(Log.ROUTE, "route info");

        // With log.file empty, nothing is created in the folder, and the info calls before and
        // after still complete.
        assertEquals(0, folder.getRoot().listFiles().length);
    }
}
