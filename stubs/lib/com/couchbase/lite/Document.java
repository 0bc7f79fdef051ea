// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), which is not served: a handle on one
// document of a Database; it reads the current revision from the database on every call.
package com.couchbase.lite;

import java.util.Map;

public class Document {

    private final Database database;
    private final String documentId;

    public Document(Database database, String documentId) {
        this.database = database;
        this.documentId = documentId;
    }

    public String getId() {
        return documentId;
    }

    public String getCurrentRevisionId() {
        Map<String, Object> properties = database.getProperties(documentId);
        return properties == null ? null : (String) properties.get("_rev");
    }

    /**
     * The current properties with "_id" and "_rev", or null while the document has none.
     */
    public Map<String, Object> getProperties() {
        return database.getProperties(documentId);
    }

    public Object getProperty(String key) {
        Map<String, Object> properties = database.getProperties(documentId);
        return properties == null ? null : properties.get(key);
    }

    /**
     * Saves a new revision; the properties must carry the current "_rev" when the document exists.
     */
    public void putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        // Returns nothing in this stub; Couchbase Lite returns the saved revision.
        database.putLocal(documentId, properties);
    }
}
