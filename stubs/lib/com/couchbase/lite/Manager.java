// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), which is not served: opens the local
// document databases, each kept in one JSON file under the app's files directory.
package com.couchbase.lite;

import android.util.Log;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class Manager {

    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private static final Map<String, Integer> logLevels = new HashMap<String, Integer>();

    private final File directory;
    private final Map<String, Database> databases = new HashMap<String, Database>();

    public Manager(AndroidContext context, ManagerOptions options) throws IOException {
        directory = new File(context.getFilesDir(), "cblite");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
    }

    public static void enableLogging(String tag, int level) {
        synchronized (logLevels) {
            logLevels.put(tag, level);
        }
    }

    static void log(String tag, String message) {
        Integer level;
        synchronized (logLevels) {
            level = logLevels.get(tag);
        }
        if (level != null && level <= Log.INFO) {
            Log.i(tag, message);
        }
    }

    /**
     * Couchbase Lite opens the database it returns; this stub returns it unopened, so open() must
     * be called before any read or write works.
     */
    public synchronized Database getDatabase(String name) throws CouchbaseLiteException {
        if (name == null || !name.matches("[a-z][a-z0-9_$()+/-]*")) {
            throw new CouchbaseLiteException("Invalid database name: " + name);
        }
        Database database = databases.get(name);
        if (database == null) {
            database = new Database(name, new File(directory, name + ".json"));
            databases.put(name, database);
        }
        return database;
    }

    public synchronized void close() {
        for (Database database : databases.values()) {
            database.close();
        }
        databases.clear();
    }
}
