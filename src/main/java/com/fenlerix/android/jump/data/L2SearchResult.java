/*
 * Holds one place or contact found by a search, such as a server POI or address, a geocoded
 * contact or a GPS fix, together with its coordinates, display fields and the raw JSON it came
 * from. Results are built from a server JSON object, from coordinates, or by copying. The
 * coordinate and JSON paths derive a docId from the content through an MD5 hex digest, and
 * getDocId falls back to a random one. Display helpers pick a title by checking the stored home
 * and work ids first, then the name, then the address lines.
 */
package com.fenlerix.android.jump.data;

import android.content.Context;

import com.fenlerix.android.app.jump.R;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class L2SearchResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int POI = 1;
	public static final int CONTACT = 2;
	public static final int ADDRESS = 3;

	public enum FavoriteType {
		NONE,
		WORK,
		HOME,
		OTHER
	}

	private String docId;
	private String phone;
	private String address1;
	private String address2;
	private String latLon;
	private Position position;
	private String categories = "";
	private String resType;
	private String name;
	private String favoriteName;
	private String photoId;
	private String country;
	private JSONObject jsonData;
	private int type;
	/**
	 * Any value other than NONE makes getName return favoriteName instead of name.
	 */
	private FavoriteType favoriteType = FavoriteType.NONE;
	/**
	 * The coordinate and JSON constructors set it to true; the no-arg constructor leaves it false
	 * and the copy constructor copies it.
	 */
	private boolean isSet = false;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public L2SearchResult() {
	}

	/**
	 * Shallow copy: jsonData and position are the same objects as in s, so changes to the JSON map
	 * through one result show in the other.
	 */
	public L2SearchResult(L2SearchResult s) {
		this.docId = s.docId;
		this.address1 = s.address1;
		this.address2 = s.address2;
		this.latLon = s.latLon;
		this.photoId = s.photoId;
		this.categories = s.categories;
		this.resType = s.resType;
		this.name = s.name;
		this.favoriteName = s.favoriteName;
		this.phone = s.phone;
		this.country = s.country;
		this.jsonData = s.jsonData;
		this.type = s.type;
		this.favoriteType = s.favoriteType;
		this.isSet = s.isSet;
		this.position = s.position;
	}

	/**
	 * For a fix at 48.5, 2.25, address1 becomes "48.500000,2.250000", latLon becomes "48.5 2.25"
	 * and docId becomes the MD5 of that latLon, so the same point yields the same id.
	 */
	public L2SearchResult(double lat, double lon) {
		this.isSet = true;
		this.name = "GPS";
		this.address1 = String.format(Locale.ENGLISH, "%f,%f", lat, lon);
		
		this.position = new Position(lat, lon);
		this.latLon = position.toString();
		// for gps use lat,lon as docid
		this.docId = md5(latLon);
	}
	
	/**
	 * Same as the coordinate constructor, but it parses "lat,lon" or "lat lon" text; malformed
	 * text throws from Position.
	 */
	public L2SearchResult(String latLon) {
		this.isSet = true;
		this.position = new Position(latLon);
		this.name = "GPS";
		this.address1 = String.format(Locale.ENGLISH, "%f,%f", position.getLat(), position.getLon());
		this.latLon = position.toString();
		// for gps use lat,lon as docid
		this.docId = md5(this.latLon);
	}


	/**
	 * Reads the server keys tp, a1, a2, ps, ph, nm, ct and cc; a ps shorter than three characters
	 * leaves position null. The docId hashes a1, a2, ph and ps concatenated, where a missing value
	 * contributes the text "null".
	 */
	public L2SearchResult(JSONObject item) {
		this.isSet = true;
		photoId = null;
		resType = (String) item.get("tp");
		address1 = (String) item.get("a1");
		address2 = (String) item.get("a2");
		latLon = (String) item.get("ps");
		if (latLon != null && latLon.length() > 2) {
			position = new Position(latLon);
		}
		phone = (String) item.get("ph");
		name = (String) item.get("nm");
		// Categories are joined with "|" and the trailing separator is removed, so ["cafe","bar"]
		// becomes "cafe|bar".
		JSONArray cats = (JSONArray) item.get("ct");
		if (cats != null) {
			for (Object  c : cats) {
				categories += (String) c + "|";
			}
			if (categories.endsWith("|"))
				categories = categories.replaceAll("\\|$", "");
		}
		docId = md5((address1 + address2 + phone + latLon).trim());
		country = (String) item.get("cc");
		// A non-empty name makes the result a POI, otherwise an ADDRESS; callers may override this
		// with setType.
		type = (getName() != null && !getName().isEmpty()) ? POI : ADDRESS;
		jsonData = item;
	}

	/**
	 * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform charset,
	 * written two hex digits per byte, or null if MD5 is unavailable.
	 */
	static private String md5(String s) {
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(s.getBytes());
			byte[] digest = md.digest();
			StringBuilder hexString = new StringBuilder(digest.length << 1);

			for (int i = 0, l = digest.length; i < l; i++) {
				hexString.append(Character.forDigit((digest[i] & 0xf0) >> 4, 16));
				hexString.append(Character.forDigit((digest[i] & 0x0f), 16));
			}
			result = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public String getDocId() {
		// Lazily assigns a random MD5-hashed id once, so later calls and equals see a stable
		// value.
		if (docId == null)
			docId = md5(UUID.randomUUID().toString());
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getLatLon() {
		return latLon;
	}

	public void setLatLon(String latLon) {
		this.latLon = latLon;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
		this.latLon = position.toString();
	}

	public String getName() {
		return this.favoriteType == FavoriteType.NONE ? this.name : this.favoriteName;
	}

	public String getDisplayName(Context context) {
		String name = "";
		try {
			// The docIds stored under preferences "3" and "4" are compared with this result's, and
			// a match shows the home or work label. The order is home, work, name, address1,
			// address2. Any exception, such as a null address1 reaching length(), is swallowed and
			// leaves the name chosen so far, possibly "".
			String sHomeId = PreferenceHelper.getPreference(context, "3");
			String sWorkId = PreferenceHelper.getPreference(context, "4");
			if (sHomeId.equals(this.getDocId())) {
				name = context.getString(R.string.home);
			}
			else if (sWorkId.equals(this.getDocId())) {
				name = context.getString(R.string.work);
			}
			else if (hasName()) {
				name = this.getName();				
			} else if (address1.length() > 0) {
				name = address1;
			} else if (address2.length() > 0) {
				name = address2;
			}			
		}
		catch (Exception e) {}

		return name;
	}

	/**
	 * Appends into the caller's builders in the same order as getDisplayName. Named results get
	 * formatAddress as subtitle, while a result with only address1 gets address2. An exception
	 * leaves whatever was already appended.
	 */
	public void getDisplayPoi(Context context, StringBuilder title, StringBuilder subtitle) {
		try {
			String sHomeId = PreferenceHelper.getPreference(context, "3");
			String sWorkId = PreferenceHelper.getPreference(context, "4");
			
			if (sHomeId.equals(this.getDocId())) {
				title.append(context.getString(R.string.home));
				subtitle.append(formatAddress());
			} else if (sWorkId.equals(this.getDocId())) {
				title.append(context.getString(R.string.work));
				subtitle.append(formatAddress());
			} else if (hasName()) {
				title.append(this.getName());
				subtitle.append(formatAddress());
			} else if (address1.length() > 0) {
				title.append(address1);
				subtitle.append(hasAddress2() ? address2 : "");
			} else if (address2.length() > 0) {
				title.append(address2);
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Puts a newline between the address lines only when both are non-empty, so "1 Rue X" and
	 * "Paris" give "1 Rue X\nParis".
	 */
	private String formatAddress() {
		StringBuilder tmp = new StringBuilder();
		if (hasAddress1()) {
			tmp.append(address1);
			if (hasAddress2()) {
				tmp.append('\n');
			}
		}
		if (hasAddress2()) {
			tmp.append(address2);
		}
		return tmp.toString();
	}

	public void setName(String name) {
		this.name = name;
		// Mirrors the name into the JSON so that toFavorite serializes the new value.
		if (jsonData != null) {
			jsonData.put("nm", name);
		}
	}

	public void setFavoriteName(String favoriteName) {
		this.favoriteName = favoriteName;
	}
	
	public boolean hasName() {
		return getName() != null && getName().length() > 0;
	}

	public boolean hasAddress1() {
		return address1 != null && address1.length() > 0;
	}

	public boolean hasAddress2() {
		return address2 != null && address2.length() > 0;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public JSONObject getJsonData() {
		return jsonData;
	}

	public void setJsonData(JSONObject jsonData) {
		this.jsonData = jsonData;
	}

	/**
	 * Requires jsonData; results built from coordinates have none and throw a NullPointerException
	 * here.
	 */
	public Favorite toFavorite() {
		return new Favorite(getDocId(), jsonData.toJSONString());
	}

	public String toLog() {
		return (getName() != null
				? getDocId() + " " + getName() + " " + address1 + " " + address2
						: getDocId() + " " + address1 + " " + address2);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public boolean isPOI() {
		return this.type == POI;
	}

	public boolean isContact() {
		return this.type == CONTACT;
	}

	public boolean isAddressOnly() {
		return this.type == ADDRESS;
	}

	public FavoriteType getFavoriteType() {
		return this.favoriteType;
	}

	public void setFavoriteType(FavoriteType type) {
		this.favoriteType = type;
	}

	public boolean isSet() {
		return this.isSet;
	}

	/**
	 * Hashes the docId and the serialized JSON; calling getDocId here may assign a random id.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getDocId() == null) ? 0 : getDocId().hashCode());
		result = prime * result + ((jsonData == null) ? 0 : jsonData.toJSONString().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass()) {
			return false;
		}
		L2SearchResult other = (L2SearchResult) obj;
		// Because getDocId fills in a missing id, results compare by docId text. favoriteType only
		// matters when both ids stay null, which happens only if MD5 is unavailable.
		if (getDocId() == null) {
			if (other.getDocId() != null) {
				return false;
			}
			else if (this.favoriteType != other.getFavoriteType()) {
				return false;
			}
		} else if (!getDocId().equals(other.getDocId())) {
			return false;
		}
		return true;
	}

}
