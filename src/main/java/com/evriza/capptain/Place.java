package com.evriza.capptain;

/**
 * A coarse place: country code, region and locality, as reverse geocoding or IP lookup gives it.
 */
public final class Place {
	private String countryCode;
	private String region;
	private String locality;

	public Place() {
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	/** Identifies the place: equal keys for the same country, region and locality. */
	public String getKey() {
		// A null part shows as "null", so a place without a region still gets a fixed key. A "|"
		// inside a part could make two different places share one key.
		return countryCode + "|" + region + "|" + locality;
	}

	/** The place as text: country code, then region and locality when known, "/" between. */
	public String toLocationString() {
		// String.valueOf turns a null country code into "null". A null region or locality is left
		// out: "FR", no region, "Paris" gives "FR/Paris".
		StringBuilder s = new StringBuilder(String.valueOf(countryCode));
		if (region != null) {
			s.append('/').append(region);
		}
		if (locality != null) {
			s.append('/').append(locality);
		}
		return s.toString();
	}
}
