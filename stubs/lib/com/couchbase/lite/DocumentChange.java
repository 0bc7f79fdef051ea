// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), which is not served: one changed document.
package com.couchbase.lite;

public class DocumentChange {

    private final String documentId;
    DocumentChange(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentId() {
        return documentId;
    }
}
