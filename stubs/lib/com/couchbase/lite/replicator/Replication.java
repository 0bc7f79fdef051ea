// Stand-in for Couchbase Lite 1.x (com.couchbase.lite.replicator), which is not served: pull or
// push replication of a local Database with a sync gateway, over its REST calls
// GET <db>/_changes?since=<seq>&include_docs=true and POST <db>/_bulk_docs. A continuous
// replication polls again every POLL_INTERVAL_MS and stays running (IDLE when caught up, OFFLINE
// after an error); a one-shot one stops after its first pass. Listeners hear every change of
// status or counts, on the replication thread.
package com.couchbase.lite.replicator;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.auth.Authenticator;

import org.apache.http.client.HttpResponseException;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Replication {

    public enum ReplicationStatus {
        REPLICATION_STOPPED,
        REPLICATION_OFFLINE,
        REPLICATION_IDLE,
        REPLICATION_ACTIVE
    }

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static class ChangeEvent {
        private final Replication source;
        private final int changeCount;
        private final int completedChangeCount;
        private final Throwable error;

        ChangeEvent(Replication source, int changeCount, int completedChangeCount, Throwable error) {
            this.source = source;
            this.changeCount = changeCount;
            this.completedChangeCount = completedChangeCount;
            this.error = error;
        }

        public Replication getSource() {
            return source;
        }

        public int getChangeCount() {
            return changeCount;
        }

        public int getCompletedChangeCount() {
            return completedChangeCount;
        }

        public Throwable getError() {
            return error;
        }
    }

    /**
     * A continuous pull in Couchbase Lite keeps a long-poll _changes request open instead of
     * polling on a fixed timer.
     */
    static final long POLL_INTERVAL_MS = 500;

    private final Database database;
    private final URL remote;
    private final boolean pull;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
    private volatile boolean continuous;
    private volatile Authenticator authenticator;
    private volatile Thread thread;
    private volatile ReplicationStatus status = ReplicationStatus.REPLICATION_STOPPED;
    private volatile Throwable lastError;
    private int changeCount;
    private int completedChangeCount;
    /** Pull: the gateway's last sequence; push: the last local sequence sent. */
    private String checkpoint = "0";
    /** Status and counts of the last event, so an unchanged poll tells no one. */
    private String lastState;

    public Replication(Database database, URL remote, boolean pull) {
        this.database = database;
        this.remote = remote;
        this.pull = pull;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    public boolean isContinuous() {
        return continuous;
    }

    public void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public ReplicationStatus getStatus() {
        return status;
    }

    public boolean isRunning() {
        return thread != null;
    }

    public Throwable getLastError() {
        return lastError;
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this::run, pull ? "CBL-pull" : "CBL-push");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void stop() {
        Thread running;
        synchronized (this) {
            running = thread;
            thread = null;
        }
        if (running != null) {
            running.interrupt();
            update(ReplicationStatus.REPLICATION_STOPPED, null);
        }
    }

    private void run() {
        Thread self = Thread.currentThread();
        while (thread == self) {
            try {
                if (pull) {
                    pullOnce();
                } else {
                    pushOnce();
                }
                lastError = null;
                update(ReplicationStatus.REPLICATION_IDLE, null);
            } catch (IOException | CouchbaseLiteException e) {
                lastError = e;
                update(ReplicationStatus.REPLICATION_OFFLINE, e);
            }
            if (!continuous) {
                synchronized (this) {
                    if (thread == self) {
                        thread = null;
                        update(ReplicationStatus.REPLICATION_STOPPED, null);
                    }
                }
                return;
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void pullOnce() throws IOException, CouchbaseLiteException {
        Map<String, Object> feed = (Map<String, Object>) request("GET",
                "/_changes?include_docs=true&since=" + URLEncoder.encode(checkpoint, "UTF-8"), null);
        List<Map<String, Object>> revisions = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> result : (List<Map<String, Object>>) feed.get("results")) {
            if (result.get("doc") != null) {
                revisions.add((Map<String, Object>) result.get("doc"));
            }
        }
        if (!revisions.isEmpty()) {
            changeCount += revisions.size();
            update(ReplicationStatus.REPLICATION_ACTIVE, null);
            database.putRemote(revisions);
            completedChangeCount += revisions.size();
        }
        checkpoint = String.valueOf(feed.get("last_seq"));
    }

    private void pushOnce() throws IOException, CouchbaseLiteException {
        List<Map<String, Object>> revisions = database.localChangesSince(Long.parseLong(checkpoint));
        if (revisions.isEmpty()) {
            return;
        }
        changeCount += revisions.size();
        update(ReplicationStatus.REPLICATION_ACTIVE, null);
        long last = 0;
        for (Map<String, Object> revision : revisions) {
            last = ((Number) revision.remove("_local_seq")).longValue();
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("new_edits", false);
        body.put("docs", revisions);
        // This stub posts every local revision at once, without revision histories, where
        // Couchbase Lite first asks _revs_diff which revisions the gateway lacks.
        request("POST", "/_bulk_docs", body);
        completedChangeCount += revisions.size();
        checkpoint = String.valueOf(last);
    }

    private Object request(String method, String path, Object body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(remote + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        Authenticator auth = authenticator;
        if (auth != null) {
            connection.setRequestProperty("Authorization", auth.authorizationHeader());
        }
        ObjectMapper mapper = new ObjectMapper();
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    mapper.writeValue(out, body);
                }
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                throw new HttpResponseException(code, connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                return mapper.readValue(in, Object.class);
            }
        } finally {
            connection.disconnect();
        }
    }

    private void update(ReplicationStatus newStatus, Throwable error) {
        String state = newStatus + "/" + changeCount + "/" + completedChangeCount;
        if (error == null && state.equals(lastState)) {
            return;
        }
        lastState = state;
        status = newStatus;
        ChangeEvent event = new ChangeEvent(this, changeCount, completedChangeCount, error);
        for (ChangeListener listener : listeners) {
            listener.changed(event);
        }
    }
}
