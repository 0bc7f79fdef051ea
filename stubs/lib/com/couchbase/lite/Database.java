// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), which is not served: a local document
// store. Each document keeps its current revision ("<generation>-<hash>") with its properties; the
// whole database is saved as one JSON file. Every stored revision gets a sequence number, which the
// push replication uses to find the local changes it has not sent yet.
package com.couchbase.lite;

import com.couchbase.lite.replicator.Replication;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Database {

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    /**
     * Couchbase Lite's database change event also gives its source database and, through
     * isExternal, whether a replication made the change; this stub's event holds only the list of
     * changed documents.
     */
    public static final class ChangeEvent {
        private final List<DocumentChange> changes;

        ChangeEvent(List<DocumentChange> changes) {
            this.changes = changes;
        }

        public List<DocumentChange> getChanges() {
            return changes;
        }
    }

    private final String name;
    private final File file;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
    /** Document id to its current properties, "_id" and "_rev" included. */
    private Map<String, Map<String, Object>> documents;
    /** Document id to the sequence of its current revision, and whether it was written here. */
    private Map<String, Object[]> sequences;
    private long lastSequence;

    Database(String name, File file) {
        this.name = name;
        this.file = file;
    }

    @SuppressWarnings("unchecked")
    public synchronized void open() throws CouchbaseLiteException {
        if (documents != null) {
            return;
        }
        documents = new LinkedHashMap<String, Map<String, Object>>();
        sequences = new LinkedHashMap<String, Object[]>();
        lastSequence = 0;
        if (file.exists()) {
            try {
                Map<String, Object> stored = new ObjectMapper().readValue(file, Map.class);
                for (Map<String, Object> doc : (List<Map<String, Object>>) stored.get("docs")) {
                    Map<String, Object> properties = (Map<String, Object>) doc.get("properties");
                    documents.put((String) properties.get("_id"), properties);
                    lastSequence = ((Number) doc.get("seq")).longValue();
                    sequences.put((String) properties.get("_id"), new Object[]{lastSequence, doc.get("local")});
                }
            } catch (IOException e) {
                throw new CouchbaseLiteException("Cannot read " + file, e);
            }
        }
    }

    public synchronized void close() {
        documents = null;
        sequences = null;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public synchronized Document getExistingDocument(String documentId) {
        return (documents != null && documents.containsKey(documentId)) ? new Document(this, documentId) : null;
    }

    public Replication createPullReplication(URL remote) {
        return new Replication(this, remote, true);
    }

    public Replication createPushReplication(URL remote) {
        return new Replication(this, remote, false);
    }

    synchronized Map<String, Object> getProperties(String documentId) {
        Map<String, Object> properties = documents == null ? null : documents.get(documentId);
        return properties == null ? null : Collections.unmodifiableMap(properties);
    }

    /**
     * Stores a new revision written through a Document: "_rev" must name the current revision
     * (or be absent for a new document), otherwise the update conflicts.
     */
    String putLocal(String documentId, Map<String, Object> properties) throws CouchbaseLiteException {
        String revisionId;
        synchronized (this) {
            checkOpen();
            Map<String, Object> current = documents.get(documentId);
            String currentRev = current == null ? null : (String) current.get("_rev");
            Object givenRev = properties.get("_rev");
            if (currentRev == null ? givenRev != null : !currentRev.equals(givenRev)) {
                // Couchbase Lite attaches the 409 to the exception as a Status; this stub's
                // exception carries it only in the message text.
                throw new CouchbaseLiteException("409 conflict on " + documentId);
            }
            int generation = currentRev == null ? 1 : Integer.parseInt(currentRev.substring(0, currentRev.indexOf('-'))) + 1;
            Map<String, Object> stored = new LinkedHashMap<String, Object>(properties);
            stored.remove("_rev");
            revisionId = generation + "-" + digest(stored);
            stored.put("_id", documentId);
            stored.put("_rev", revisionId);
            store(stored, true);
        }
        notifyChanged(Collections.singletonList(new DocumentChange(documentId)));
        return revisionId;
    }

    /**
     * Stores the revisions a pull brought in; a revision already current here is skipped.
     * Returns how many were new. Called by the pull replication.
     */
    public int putRemote(List<Map<String, Object>> revisions) throws CouchbaseLiteException {
        // Couchbase Lite's public Database API has no such method; there, pulled revisions are
        // stored inside its own replicator.
        List<DocumentChange> changes = new ArrayList<DocumentChange>();
        synchronized (this) {
            checkOpen();
            for (Map<String, Object> revision : revisions) {
                String documentId = (String) revision.get("_id");
                Map<String, Object> current = documents.get(documentId);
                if (current != null && current.get("_rev").equals(revision.get("_rev"))) {
                    continue;
                }
                // A pulled revision replaces the current one outright, with none of the revision
                // tree, conflict winner or deletion handling that Couchbase Lite keeps.
                store(new LinkedHashMap<String, Object>(revision), false);
                changes.add(new DocumentChange(documentId));
            }
        }
        if (!changes.isEmpty()) {
            notifyChanged(changes);
        }
        return changes.size();
    }

    /**
     * The current revisions written here after the given sequence, oldest first, each with its
     * sequence under "_local_seq". Called by the push replication.
     */
    public synchronized List<Map<String, Object>> localChangesSince(long sequence) throws CouchbaseLiteException {
        checkOpen();
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Object[]> entry : sequences.entrySet()) {
            long seq = (Long) entry.getValue()[0];
            if (seq > sequence && Boolean.TRUE.equals(entry.getValue()[1])) {
                Map<String, Object> revision = new LinkedHashMap<String, Object>(documents.get(entry.getKey()));
                revision.put("_local_seq", seq);
                result.add(revision);
            }
        }
        Collections.sort(result, (a, b) -> Long.compare((Long) a.get("_local_seq"), (Long) b.get("_local_seq")));
        return result;
    }

    private void checkOpen() throws CouchbaseLiteException {
        if (documents == null) {
            throw new CouchbaseLiteException("Database " + name + " is not open");
        }
    }

    private void store(Map<String, Object> properties, boolean local) throws CouchbaseLiteException {
        String documentId = (String) properties.get("_id");
        documents.put(documentId, properties);
        sequences.remove(documentId);
        sequences.put(documentId, new Object[]{++lastSequence, local});
        List<Map<String, Object>> docs = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Object[]> entry : sequences.entrySet()) {
            Map<String, Object> doc = new LinkedHashMap<String, Object>();
            doc.put("seq", entry.getValue()[0]);
            doc.put("local", entry.getValue()[1]);
            doc.put("properties", documents.get(entry.getKey()));
            docs.add(doc);
        }
        try {
            new ObjectMapper().writeValue(file, Collections.singletonMap("docs", docs));
        } catch (IOException e) {
            throw new CouchbaseLiteException("Cannot write " + file, e);
        }
    }

    private void notifyChanged(List<DocumentChange> changes) {
        Manager.log("Database", name + ": " + changes.size() + " change(s)");
        ChangeEvent event = new ChangeEvent(changes);
        for (ChangeListener listener : listeners) {
            listener.changed(event);
        }
    }

    private static String digest(Map<String, Object> properties) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(new ObjectMapper().writeValueAsBytes(properties));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
