/*
 * Pairs a result's docId with its JSON text. Equality is decided by docId alone, with two null
 * docIds counting as equal, while the hash also mixes in the JSON.
 */
package com.fenlerix.android.jump.data;

public final class Favorite {
	private String docId;
	private String json;
	private boolean synced = false;

	public Favorite() { }

	/**
	 * Built by L2SearchResult.toFavorite from its docId and its serialized JSON data.
	 */
	public Favorite(String docId, String json) {
		super();
		this.docId = docId;
        this.json = json;
	}

	@Override
	public final String toString() {
        return "Place [docId=" + this.docId + ", json=" + this.json + "]";
    }

	@Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.docId == null) ? 0 : this.docId.hashCode());
        result = prime * result + ((this.json == null) ? 0 : this.json.hashCode());
        return result;
    }

	@Override
    public final boolean equals(Object obj) {
        if (this == obj) {
			return true;
		}
        if (obj == null) {
			return false;
		}
        if (getClass() != obj.getClass()) {
			return false;
		}
        Favorite other = (Favorite) obj;
        if (this.docId == null) {
            if (other.docId != null) {
				return false;
			}
        }
        else if (!this.docId.equals(other.docId)) {
			return false;
		}
        return true;
    }
}
