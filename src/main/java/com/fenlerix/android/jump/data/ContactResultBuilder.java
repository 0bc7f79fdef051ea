/*
 * Collects one phone contact's fields through setters and turns them into an L2SearchResult. It
 * writes a JSON text with the keys that L2SearchResult's JSON constructor reads, parses it, and
 * marks the result as a contact. A fixed "0 0" position is written so the caller can replace it
 * with a geocoded one.
 */
package com.fenlerix.android.jump.data;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class ContactResultBuilder {
	
	private String docId;
	private String name = "";
	private String address = "";
	private String phone;
	private String photoId;

    public final void setDocId(String id) {
        this.docId = id;
    }

    public final void setName(String name) {
        this.name = name;
    }
    
    public final void setAddress(String address) {
		this.address = address;
	}
    
    /**
     * Splits the address at newlines: the first line becomes a1 and the rest are joined with
     * trailing spaces into a2, so "1 Main St\nSpringfield\nUSA" gives a1 "1 Main St" and a2
     * "Springfield USA ". address must be non-null here.
     */
    private JSONObject toJsonObject() {
    	String[] addresses = address.split("\n");
        String addr1 = addresses[0];
        String addr2 = "";
        for (int i = 1; i< addresses.length; i++) {
            addr2 += addresses[i] + " ";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{\"id\": \"").append(JSONValue.escape(docId)).append("\", ");
        sb.append("\"nm\": \"").append(JSONValue.escape(name)).append("\", ");
        sb.append("\"a1\": \"").append(JSONValue.escape(addr1)).append("\", ");
        sb.append("\"a2\": \"").append(JSONValue.escape(addr2)).append("\", ");
        sb.append("\"ps\": \"0 0\", ");
        sb.append("\"ph\": \"").append(JSONValue.escape(phone)).append("\"}");
        return (JSONObject) JSONValue.parse(sb.toString());
	}
    
    /**
     * The JSON constructor picks POI or ADDRESS and derives docId from the address fields rather
     * than from "id"; the type is then overwritten with CONTACT.
     */
    public final L2SearchResult toSearchResult() {
    	L2SearchResult result = new L2SearchResult(toJsonObject());
    	result.setType(L2SearchResult.CONTACT);
    	result.setPhotoId(this.photoId);
		return result;
    }
    
    @Override
    public final String toString() {
        return name + " " + address;
    }

	public final void setPhone(String phone) {
		this.phone = phone;
		
	}

	public final void setPhotoId(final String photoId) {
		this.photoId = photoId;
	}
}
