package com.priretia.javax.microedition.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Each constant is a log flag: its key is looked up in the level table, and keys not listed there
 * fall back to the default level (WARN until configured).
 */
public enum Log {
    // ----------
    // general configuration
    //

    /**
     * configuration parameters
     */
    CONFIG( "config", "configuration parameters"),

    // ----------
    // positioning, routing, guidance
    //

    /**
     * full position pipeline from device to guidance callback.
     */
    GPS( "GPS", "position pipeline from device to guidance callback"),

    /**
     * GPS events
     */
    GPS_EVENT( "gps-event", "GPS event"),

    /**
     * handling of positions: GPS, track, simulation
     */
    POSITION_SOURCE( "position-source", "source of positions (GPS / track / simulation)"),

    /**
     * saving and reading our own GPS track
     */
    SENSORLOG( "sensorlog", "reading and writing sensorlog"),

    /**
     * simulation
     */
    SIMULATION( "simulation", "simulating positions from route"),

    /**
     * RME routing
     */
    RME_ROUTE( "rme-route", "rme routing"),

    /**
     * maneuver instructions
     */
    MANEUVER_INSTRUCTIONS( "instructions", "maneuver instructions"),

    /**
     * lookahead (route representation)
     */
    LOOKAHEAD( "lookahead", "route representation"),

    /**
     * merging of lookaheads
     */
    LOOKAHEAD_MERGE( "lookahead-merge", "merging route representations"),

    /**
     * current route.
     */
    ROUTE( "route", "managing current route representation"),

    /**
     * dump of downloaded routes
     */
    ROUTE_DUMP("route-dump", "dump downloaded routes"),

    /**
     * all kind of handling of positions -  extrapolation, map-matching - within the navigation core.
     */
    POSITION("position", "position handling, including extrapolation, map-matching & pulses"),

    /**
     * Sub-flag for details about pinning
     */
    PINNING("pinning", "more details about pinning"),
    
    /**
     * Sub-flag for details about map matching
     */
    MAP_MATCHING("map-matching", "more details about map matching"),

    /**
     * Sub-flag for details about extrapolation
     */
    EXTRAPOLATION("extrapolation", "more deatils about extrapolation"),

    /**
     * call & callback trace of public guidance API
     */
    GUIDANCE_API( "guidance-api", "call & callback trace of public guidance API"),

    /**
     * from map matching to annotated guidance
     */
    GUIDANCE_MODEL( "guidance-model", "from map matching to annotated guidance"),

    /**
     * Lane Guidance engine
     */
    LANE_GUIDANCE("lane-guidance", "lane guidance"),

    /**
     * from map matching to annotated guidance
     */
    GUIDANCE( "guidance", "from map matching to annotated guidance"),

    /**
     * routing-related events and processing
     */
    ROUTING( "routing", "from map matching to annotated guidance"),

    /**
     * current "directions list"
     */
    DIRECTIONS( "directions", "direction list"),

    /**
     * guidance and audio locale
     */
    LOCALE("information about guidance & audio locale"),

    // ----------
    // core
    //

    /**
     * application life-cycle events on MidP and Android (including OpenGL).
     */
    LIFE_CYCLE("life-cycle", "life cycle events (Android / MIDP / OpenGL)"),

    /**
     * IOC container
     */
    IOC_CONTAINER( "ioc", "IOC container"),

    /**
     * initialization
     */
    INIT( "init", "application initialization"),

    // ----------
    // android UI
    //

    /**
     * android view state
     */
    ANDROID_UI( "android-ui", "android views and other gui state"),

    /**
     * set to debug to enable the android hierarchy viewer.
     */
    ANDROID_HIERARCHY_VIEWER( "android-hierarchy-viewer", "set this to debug to enable the android hierarchy viewer"),

    // ----------
    // audio and proprietary resources
    //

    /**
     * Decoding of binary formats with proprietary code.
     */
    DECODER( "decoder", "decoding with proprietary decoder for binary formats"),

    /**
     * Old binary resources.
     */
    RESOURCES( "resources", "old proprietary binary resources"),

    /**
     * Audio player. See also {@link Log#AUDIORENDERER}.
     */
    AUDIOPLAYER( "audioplayer", "playing audio snippets"),

    /**
     * (Re-) controlling of the current audio set. See also {@link Log#AUDIO_MODEL}.
     */
    AUDIO_CONTROLLER( "audio-controller", "audio set controlling"),

    /**
     * audio model. This is NOT playing audio. See also {@link Log#AUDIOPLAYER}.
     */
    AUDIO_MODEL("audio-model", "audio model"),

    /**
     * rendering audio (TTS). See also {@link Log#AUDIOPLAYER}.
     */
    AUDIORENDERER( "audiorenderer", "rendering audio - TTS"),

    /**
     * Stored audio snippets and cache of rendered TTS
     */
    AUDIO_STORE( "audio-store", "stored audio snippets and cache rendered TTS"),

    // -------
    // http
    //

    /**
     * http client - not a request
     */
    HTTP_CLIENT( "hc", "http client"),

    HTTP_REQUEST_MANAGER( "hrm", "http request manager"),

    HTTP_REQUEST( "req", "http request"),

    GUIDANCE_REQUEST_MANAGER( "grm", "guidance request manager"),

    HTTP_BANDWIDTH( "bandwidth", "http bandwidth"),

    NETWORK_MODEL( "network state monitoring"),

    TILE_CACHE_MANAGER("tcm", "tile cache manager"),

    PERSISTENT_ROUTE( "persistent route storage"),

    PERSISTENT_PROPERTIES( "persistent key value pairs"),

    PERSISTENT_STORE( "persistent files"),

    // ----------
    // login, registration, setup
    //

    LOGIN( "login and registration"),

    UPGRADE( "application upgrade (installed newer version)"),

    SETUP_WIZARD( "setup wizard (voice install & registration"),

    // ----------
    // legacy STUFF
    //

    /**
     * issuing of alerts
     */
    LEGACY_ALERT( "alert", "issuing of legacy alerts"),

    /**
     * legacy MIDP app
     */
    LEGACY_APP( "nav", "legacy MIDP app"),

    /**
     * legacy MIDP I18N
     */
    LEGACY_I18N( "i18n", "legacy MIDP I18N"),

    VP_BATCH( "vp-batch", "used for GPS analysis"),

    // -------
    // platform
    //

    PLATFORM( "platform", "platform API"),

    MEMORY( "memory", "memory performance"),

    BATTERY( "battery", "battery performance"),

    CONNECTIVITY( "connectivity", "connectivity monitoring"),

    THREAD( "thread", "thread utilities"),

    NETWORK_MONITOR( "netmon", "monitoring network"),

    ANDROID_DEVICE( "android-device", "Android platform device info"),

    DEVICE_INFO( "device-info", "information gathered form device"),
    
    FEEDBACK("FEEDBACK_LOG", "feedback"),

    // --------
    // OpenGL stuff
    //

    /**
     * opengl map view
     */
    MAP_VIEW( "map-view", "opengl map view"),

    /**
     * test flag (key "guidance-test")
     */
    GUIDANCE_TEST( "guidance-test", "test"),

    // --------
    //  meta flags
    //

    /**
     * about logging itself, e.g. the flag table
     */
    LOG("about logging"),
    
    /**
     * error handling and propagation of throwables in the client.
     */
    FAILURES("failures", "error handling and propagation in the client");

    /**
     * Levels are ordered by verbosity: a message is written when the key's configured level is
     * greater than or equal to the message level, so NONE (0) silences a key completely.
     */
    public static final int NONE = 0;
    public static final int ERROR = 1;
    public static final int WARN = 2;
    public static final int INFO = 3;
    public static final int DEBUG = 4;
    public static final int FINE = 5;

    /** flag key for this log entry. Assigned once. */
    public final String key;
    /** help text for this log, printed by {@link #dumpTable()} */
    public final String help;

    Log (String key, String help) {
        this.key = key;
        this.help = help;
    }

    /**
     * Derives the key from the constant name, for example NETWORK_MODEL gives "network-model" and
     * PERSISTENT_ROUTE gives "persistent-route".
     */
    Log (String help) {
        this.key = this.name().toLowerCase().replace('_', '-');
        this.help = help;
    }

    /*
     * Implementation
     */

    private static PrintStream output;

    /**
     * While non-null, console output to System.err is suppressed; the log file is still written.
     */
    private static NativeLogger nativeLogger;

    /** Entries logged while buffering, replayed into the log file */
    private static Vector<LogEntry> bufferedEntries = new Vector<LogEntry>();

    /** determines if we are buffering log calls or not */
    private static boolean buffering = true;

    /** default level for keys not in {@link #keyLevels}  */
    private static int defaultLevel = WARN;

    /** level for console output (System.err) for keys not in {@link #keyLevels} */
    private static int consoleLevel = WARN;

    /**
     * Replaced by reset(), which drops every per-key level set so far.
     */
    private static LevelTable keyLevels = new LevelTable();

    private static LogFormatter formatter = new LogFormatter();

    /**
     * Printed timestamps are milliseconds since this moment; reset() restarts the count.
     */
    private static long startTime = System.currentTimeMillis();

    /**
     * print table of log flags to the client logs
     */
    public static void dumpTable() {
        // Only LOG at DEBUG or finer prints the table; during buffering it is always accepted and
        // so always buffered.
        if (debugEnabled(LOG)) {
            StringBuilder buf = new StringBuilder("Available flags:");
            for (Log flag : EnumSet.allOf(Log.class)) {
                buf.append("\n\t" + flag.key + ": " + flag.help);
            }
            debug(LOG, buf.toString());
        }
    }

    public synchronized static void setNativeLogger(NativeLogger nativeLogger) {
        Log.nativeLogger = nativeLogger;
    }

    public synchronized static void setDefaultLevels(int defaultLevel, int consoleLevel) {
        Log.defaultLevel = defaultLevel;
        Log.consoleLevel = consoleLevel;
    }

    /**
     * some properties for logging: key levels, log file etc.
     *
     * @param logDir directory for log files (is created if necessary)
     * @param loggingProperties contains all the logging properties
     */
    public synchronized static void setLoggingProperties(String logDir, Map<String, String> loggingProperties) {
        // Key levels are applied before buffering is switched off, so the replay below already
        // filters by the final levels.
        setKeyLevels(loggingProperties);

        // From here on isEnabledFor stops accepting everything and new entries are no longer
        // buffered.
        buffering = false;

        // Without a "log.file" property there is no file and the buffered entries are discarded
        // unreplayed.
        if (loggingProperties.containsKey("log.file")) {
            // create log file
            String logFileName = loggingProperties.get("log.file");
            // A key mapped to null gets the default name; its "TIME" placeholder is replaced
            // below.
            if (logFileName == null) {
                logFileName = "phoenix_TIME.log"; // default file name
            }
            // append date/time
            StringBuffer time = new StringBuffer();
            Calendar cal = Calendar.getInstance();
            time.append(cal.get(Calendar.YEAR));
            // Calendar months are zero-based, hence +1. The stamp reads yyyyMMddTHHmmss, for
            // example 20240305T091507.
            int nextVal = cal.get(Calendar.MONTH) + 1;
            if (nextVal < 10)
                time.append("0");
            time.append(nextVal);
            nextVal = cal.get(Calendar.DAY_OF_MONTH);
            if (nextVal < 10)
                time.append("0");
            time.append(nextVal).append("T");
            nextVal = cal.get(Calendar.HOUR_OF_DAY);
            if (nextVal < 10)
                time.append("0");
            time.append(nextVal);
            nextVal = cal.get(Calendar.MINUTE);
            if (nextVal < 10)
                time.append("0");
            time.append(nextVal);
            nextVal = cal.get(Calendar.SECOND);
            if (nextVal < 10)
                time.append("0");
            time.append(nextVal);

            logFileName = logFileName.replace("TIME", time.toString());
            File path = new File(logDir);

            try {
                // On failure to create the directory this returns before the replay, so buffered
                // entries are dropped rather than printed.
                if (!(path.isDirectory() || path.mkdirs())) {
                    error(Log.LOG, "Cannot open/create directory for file log: '" + path + "'");
                    return;
                } else {
                    File logFile = new File(path, logFileName);
                    FileOutputStream out = new FileOutputStream(logFile);
                    output = new PrintStream(out);
                }
            } catch (IOException ex) {
                // After an IOException output may stay null; the replay below is then skipped.
                error(Log.LOG, "Log initialization: ", ex);
            }
            if (output != null) {
                replayBufferedEntries();
            }

        }
        // Buffered entries are released in every path that reaches here, including when no file is
        // configured.
        bufferedEntries = new Vector<LogEntry>();
    }


    /**
     * Requires output to be non-null when entries exist. Entries already printed to the console or
     * a file while buffering are printed again here, which the header line warns about.
     */
    private static void replayBufferedEntries() {
        long now = System.currentTimeMillis();
        if (bufferedEntries.size() != 0) {
            printLine(output, now, Log.INFO, "logging " + bufferedEntries.size() + " buffered log entries (possible re-logging) ===================================");
            for (LogEntry e : bufferedEntries) {
                // Entries were stored regardless of level; now only those passing the configured
                // level are written, with their original timestamps.
                if (isEnabledFor(e.level, e.key)) {
                    String keyMsg = "[" + e.key + "] " + e.message;
                    if (e.throwable != null) {
                        printLineWithCause(output, e.timestamp, e.level, keyMsg, e.throwable);
                    } else {
                        printLine(output, e.timestamp, e.level, keyMsg);
                    }
                }
            }
            printLine(output, now, Log.INFO, "end of buffered log ===================================");
        }
    }
    /*
     * Logging - handled by key
     * Methods for each level and key.
     * Optional variants with trailing 'boolean showInitLog' also log the source code location.
     */

    /** @return true if the given key would be logged on the fine level */
    public final boolean fineEnabled() {
        return enabled(FINE);
    }

    /** @return true if the given key would be logged on the debug level */
    public final boolean debugEnabled() {
        return enabled(DEBUG);
    }

    /** @return true if the given key would be logged on the info level */
    public final boolean infoEnabled() {
        return enabled(INFO);
    }

    /** @return true if the given key would be logged on the warn level */
    public final boolean warnEnabled() {
        return enabled(WARN);
    }

    /** @return true if the given key would be logged on the error level */
    public final boolean errorEnabled() {
        return enabled(ERROR);
    }

    /** @return true if the given key would be logged on the fine level */
    public static boolean fineEnabled(Log key) {
        return key.enabled(FINE);
    }

    /** @return true if the given key would be logged on the debug level */
    public static boolean debugEnabled(Log key) {
        return key.enabled(DEBUG);
    }

    /** @return true if the given key would be logged on the info level */
    public static boolean infoEnabled(Log key) {
        return key.enabled(INFO);
    }

    /** @return true if the given key would be logged on the warn level */
    public static boolean warnEnabled(Log key) {
        return key.enabled(WARN);
    }

    /** @return true if the given key would be logged on the error level */
    public static boolean errorEnabled(Log key) {
        return key.enabled(ERROR);
    }

    public static boolean enabled(int level, Log key) {
        return key.enabled(level);
    }

    /** @return true if the given level is enabled for the given key */
    public final boolean enabled(int level) {
        return isEnabledFor(level, key);
    }

    public final void fine (String msg) {
        log(FINE, msg);
    }
    public final void fine (String msg, boolean showInitLog) {
        log(FINE, msg, showInitLog);
    }
    public final void fine (String msg, Throwable ex) {
        log(FINE, msg, ex);
    }
    public final void debug (String msg) {
        log(DEBUG, msg);
    }
    public final void debug (String msg, boolean showInitLog) {
        log(DEBUG, msg, showInitLog);
    }
    public final void debug (String msg, Throwable ex) {
        log(DEBUG, msg, ex);
    }
    public final void info (String msg) {
        log(INFO, msg);
    }
    public final void info (String msg, boolean showInitLog) {
        log(INFO, msg, showInitLog);
    }
    public final void info (String msg, Throwable ex) {
        log(INFO,msg, ex);
    }
    public final void warn (String msg) {
        log(WARN, msg);
    }
    public final void warn (String msg, boolean showInitLog) {
        log(WARN, msg, showInitLog);
    }
    public final void warn (String msg, Throwable ex) {
        log(WARN, msg, ex);
    }
    public final void error (String msg) {
        // An error without a cause gets a location exception so the stack trace shows where the
        // call was made.
        log(ERROR, msg, createLocationException());
    }
    public final void error (String msg, boolean showInitLog) {
        log(ERROR, msg, showInitLog);
    }
    public final void error (String msg, Throwable ex) {
        log(ERROR, msg, ex);
    }

    public static void fine (Log key, String msg) {
        key.log(FINE, msg);
    }
    public static void fine (Log key, String msg, boolean showInitLog) {
        key.log(FINE, msg, showInitLog);
    }
    public static void fine (Log key, String msg, Throwable ex) {
        key.log(FINE, msg, ex);
    }
    public static void debug (Log key, String msg) {
        key.log(DEBUG, msg);
    }
    public static void debug (Log key, String msg, boolean showInitLog) {
        key.log(DEBUG, msg, showInitLog);
    }
    public static void debug (Log key, String msg, Throwable ex) {
        key.log(DEBUG, msg, ex);
    }
    public static void info (Log key, String msg) {
        key.log(INFO, msg);
    }
    public static void info (Log key, String msg, boolean showInitLog) {
        key.log(INFO, msg, showInitLog);
    }
    public static void info (Log key, String msg, Throwable ex) {
        key.log(INFO, msg, ex);
    }
    public static void warn (Log key, String msg) {
        key.log(WARN, msg);
    }
    public static void warn (Log key, String msg, boolean showInitLog) {
        key.log(WARN, msg, showInitLog);
    }
    public static void warn (Log key, String msg, Throwable ex) {
        key.log(WARN, msg, ex);
    }
    public static void error (Log key, String msg) {
        key.log(ERROR, msg, createLocationException());
    }
    public static void error (Log key, String msg, boolean showInitLog) {
        key.log(ERROR, msg, showInitLog);
    }
    public static void error (Log key, String msg, Throwable ex) {
        key.log(ERROR, msg, ex);
    }

    /**
     * fall through to central logging method.
     */
    public final void log(int level, String msg) {
        log(level, key, msg);
    }

    /**
     * fall through to central logging method.
     */
    public final void log(int level, String msg, boolean showInitLog) {
        // With showInitLog true, the message is printed with a stack trace of the call site.
        logMessage(level, key, msg, showInitLog);
    }

    /**
     * fall through to central logging method.
     */
    public final void log(int level, String msg, Throwable ex) {
        logMessageWithCause(level, key, msg, ex);
    }

    /**
     * Creates an exception that is never thrown; it only carries the source code location of the log call.
     */
    private static Exception createLocationException() {
        // Created inside the log methods, so the top frames of its stack trace are this class,
        // followed by the caller.
        return new Exception("NOT RAISED - FOR LOGGING SOURCE CODE LOCATION ONLY");
    }

    /**
     * @param level log level to check.
     * @return whether logging is enabled for the given level and given key.
     */
    private synchronized static boolean isEnabledFor(int level, String flag) {
        // Buffering is true before setLoggingProperties and after reset(), so every level is
        // reported enabled in that phase.
        return buffering // accept all log requests during buffering
        || getKeyLevel(flag, defaultLevel) >= level;
    }

    /*
     * Central logging methods
     * Call each other
     */

    public static void log(int level, String flag, String msg) {
        logMessage(level, flag, msg, false);
    }

    /**
     * Same as log(level, flag, msg) without a location; routes through the instance method to use
     * the flag's key string.
     */
    public static void log(int level, Log flag, String msg) {
        flag.log(level, msg, false);
    }

    /**
     * log given level and flag
     *
     * @param level debug level for the current log line
     * @param flag flag ("key" for a log entry) for the current log line
     * @param msg message to be logged. Must not be <code>null</code>.
     */
    private synchronized static void logMessage(int level, String flag, String msg, boolean showInitLog) {
        // Buffered regardless of level so that levels configured later can still select it at
        // replay.
        if (buffering) {
            bufferedEntries.addElement(new LogEntry(level, flag, msg));
        }
        if (getKeyLevel(flag, defaultLevel) >= level) {
            if (showInitLog) {
                // log together with the source code location
                logMessageWithCause(level, flag, msg, createLocationException());
            } else {
                String keyMsg = "[" + flag + "] " + msg;
                long now = System.currentTimeMillis();
                // Console output uses the key level if set, otherwise consoleLevel, and only when
                // no native logger is set.
                if (getKeyLevel(flag, consoleLevel) >= level && nativeLogger == null) {
                    printLine(System.err, now, level, keyMsg);
                }
                if (output != null) {
                    printLine(output, now, level, keyMsg);
                }
            }
        }
    }

    /**
     * log given level and flag, together with the given exception
     *
     * @param level debug level for the current log line
     * @param flag flag ("key" for a log entry) for the current log line
     * @param msg message to be logged. Must not be <code>null</code>.
     * @param ex the exception that has occurred, must not be <code>null</code>
     */
    private synchronized static void logMessageWithCause(int level, String flag, String msg, Throwable ex) {
        // The throwable is kept with the entry so the replay can print its stack trace.
        if (buffering) {
            bufferedEntries.addElement(new LogEntry(level, flag, msg, ex));
        }
        if (getKeyLevel(flag, defaultLevel) >= level) {
            String keyMsg = "[" + flag + "] " + msg;
            long now = System.currentTimeMillis();
            if (getKeyLevel(flag, consoleLevel) >= level && nativeLogger == null) {
                printLineWithCause(System.err, now, level, keyMsg, ex);
            }
            if (output != null) {
                printLineWithCause(output, now, level, keyMsg, ex);
            }
        }
    }

    /**
     * print given set of data as a log line
     */
    private static void printLine(PrintStream output, long timestamp, int level, String keyMsg) {
        String result = LogFormatter.format(level, keyMsg, timestamp - startTime);
        output.println(result);
    }

    /**
     * print given set of data as a log line
     */
    private static void printLineWithCause(PrintStream output, long timestamp, int level, String keyMsg, Throwable ex) {
        printLine(output, timestamp, level, keyMsg);
        // The exception message is printed both before and after the stack trace; a null message
        // is skipped only in the first place.
        String msg = ex.getMessage();
        if (msg != null) {
            output.println(msg);
        }
        ex.printStackTrace(output);
        output.println("    " + ex.getClass().getName() + ": " + ex.getMessage());
    }


    /*
     * Flushing 
     */


    public static void flush() {
        if (output != null) {
            output.flush();
        }
        System.err.flush();
    }


    /*
     * Reset 
     */

    /**
     * reset to pre-init state. Close log file and forget buffered entries. Set buffering to true.
     */
    public synchronized static void reset() {
        // After closing, output is null so later messages go only to the console until a new file
        // is configured.
        if (output != null) {
            output.close();
            output = null;
        }
        buffering = true;
        bufferedEntries = new Vector<LogEntry>();
        startTime = System.currentTimeMillis();
        keyLevels = new LevelTable();
    }


    /*
     * Key levels
     * Set from key:codes string.
     */

    /**
     * Override some levels.
     *
     * @param levelSettings
     *            string of pairs key:code, separated by commas,
     *            for example "nav:D,memory:I,memory-detail:W". Codes are one of
     *            the letters E, W, I, D, F; any other code means D. A key
     *            without code is set to DEBUG.
     */
    public static void setKeyLevels(String levelSettings) {
        // Splits on commas; blank segments between commas are still passed on and set an
        // empty-named key to DEBUG, while a trailing blank segment is skipped.
        int index;
        while ((index = levelSettings.indexOf(',') ) != -1) {
            String keyLevel = levelSettings.substring(0, index).trim();
            applyKeyLevelSpec(keyLevel);
            levelSettings = levelSettings.substring(index + 1);
        }
        String lastLevel = levelSettings.trim();
        if (! "".equals(lastLevel)) {
            applyKeyLevelSpec(lastLevel);
        }
    }

    /**
     * Each map value is a level code, as in the String form. Every property, including "log.file",
     * is entered as a key; a null or empty value is skipped.
     */
    public static void setKeyLevels(Map<String, String> levelSettings)
    {
        for (Map.Entry<String,String> entry : levelSettings.entrySet()) {
            if (entry.getValue() == null || entry.getValue().length() == 0) {
                continue;
            }
            setKeyLevel(entry.getKey(), Log.levelFromCode(entry.getValue()));
        }
    }

    /**
     * Set the level for this key.
     *
     * @param level level
     */
    public final void setLevel(int level) {
        Log.setKeyLevel(key, level);
    }

    /**
     * Not synchronized itself; the underlying Hashtable is synchronized per call.
     */
    private static void setKeyLevel(String key, int level) {
         keyLevels.setLevel(key, level);
    }

    public synchronized static Collection<String> getDefinedKeys() {
        return keyLevels.getKeys();
    }

    private static int levelFromCode(String levelCode) {
        // Only the first character counts, so "DEBUG" and "D" both give DEBUG; any unknown letter
        // gives DEBUG. An empty code throws StringIndexOutOfBoundsException.
        final int code = levelCode.charAt(0);
        final int level;
        switch (code) {
            case 'F': level = FINE;  break;
            case 'D': level = DEBUG; break;
            case 'I': level = INFO;  break;
            case 'W': level = WARN;  break;
            case 'E': level = ERROR; break;
            default: level = DEBUG;
        }
        return level;
    }

    /**
     * Only the first colon splits key from code, so "a:b:c" sets key "a" from code "b:c", which
     * means DEBUG.
     */
    private static void applyKeyLevelSpec(String keyLevel) {
        int colon = keyLevel.indexOf(':');
        if (colon >= 0) {
            int level = levelFromCode(keyLevel.substring(colon + 1));
            setKeyLevel(keyLevel.substring(0, colon), level);
        } else {
            setKeyLevel(keyLevel, DEBUG);
        }
    }

    public static int getKeyLevel(String flag, int defaultLevel) {
        return keyLevels.getLevel(flag, defaultLevel);
    }
}
