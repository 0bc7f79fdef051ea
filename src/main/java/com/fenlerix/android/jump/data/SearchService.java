/*
 * Runs text searches against a search server whose address comes from ServerConfig, and
 * reverse-geocodes positions with the platform Geocoder. search stores its arguments in fields and
 * builds a GET URL. It reads the whole response, parses the "r" array into L2SearchResult objects
 * and drops duplicates before storing them in results for getResults. The open connection is kept
 * in a field so cancel can cut a running search. Each search overwrites these fields, so
 * overlapping searches on one instance share them.
 */
package com.fenlerix.android.jump.data;

import android.location.Address;
import android.location.Geocoder;

import com.fenlerix.android.app.CoyoteApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class SearchService {

    private List<L2SearchResult> results;
    private final ServerConfig config;
    private String query = "";
    private Position position;
    private int resultCount;
    private int limit;
    private int offset;
    private Boolean typeAhead;
	/**
	 * Set by each doSearch so that cancel can disconnect it from outside the search.
	 */
	private HttpURLConnection connection;
	private boolean categoryOnly = false;
	private String logTag = ".L2Search";

    public SearchService(ServerConfig config) {
        this.config = config;
        this.results = new ArrayList<L2SearchResult>();
    }

    public final List<L2SearchResult> search(final String query,
            final Position location,
            final Boolean typeAhead, Boolean categoryOnly)
    		throws IOException {
    	  // categoryOnly must be non-null because it is unboxed into the field; the limit always
    	  // comes from the config.
    	  this.categoryOnly = categoryOnly;
          return doSearch(query, location, typeAhead, config.resultLimit);
    }


    private List<L2SearchResult> doSearch(final String query,
            Position location,
            final Boolean typeAhead,
            final int limit)
    		throws IOException {
        this.resultCount = 0;
        this.limit = limit;
        this.query = query;
        this.position = location;
        this.offset = 0;
        String locationOptions = "";

        // A query containing " near" turns type-ahead off; otherwise typeAhead must be non-null,
        // since it is unboxed at the check below.
        if (query.contains(" near")) {
        	this.typeAhead = false;
        } else {
        	this.typeAhead = typeAhead;
        }
        
        // set proximity option to find results near that point
            	if (this.position != null) {
    	            locationOptions = "&lat=" + this.position.getLat() + "&lon=" +
    	                    this.position.getLon();
    	        }

            	String urlString = "";
            	try {
	            	if (this.categoryOnly) {
	            		urlString = "http://" + this.config.host + "/" + this.config.appName + "/" +
	            				this.config.apiVersion + "/s/c/" + URLEncoder.encode(query, "utf-8") +
                                ".json?ofs=0&limit=" + this.limit + locationOptions;
	            	} else {
	            		urlString = "http://" + this.config.host + "/" + this.config.appName + "/" +
	            				this.config.apiVersion + "/s/" + URLEncoder.encode(query, "utf-8") +
                                ".json?&ofs=0&limit=" + this.limit + locationOptions; 
	            	}
	            	if (this.typeAhead) {
	            		urlString += "&typeAhead=true";
	            	}
            	} catch (UnsupportedEncodingException e1) {
                	// Returns null rather than throwing, as the read failure below also does,
                	// while errors from URL or openConnection propagate as IOException.
                	e1.printStackTrace();
                	return null;                
            	}

                URL url = new URL(urlString);
                this.connection = (HttpURLConnection) url.openConnection();
                this.connection.setConnectTimeout(30000);
                this.connection.setReadTimeout(30000);
                StringBuilder buffer = new StringBuilder();

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    this.connection.disconnect();
                }

                this.results = new ArrayList<L2SearchResult>();
                Map<String, L2SearchResult> searchResultMap = new LinkedHashMap<String, L2SearchResult>();
                // Expects an object whose "r" array holds result objects; each must carry a1 and
                // a2, because both are trimmed to build the key.
                JSONObject json = (JSONObject) JSONValue.parse(buffer.toString());
                ((Long) json.get("s")).intValue();
                JSONArray items = (JSONArray) json.get("r");

                for (Object item : items) {
                    JSONObject o = (JSONObject) item;
                    L2SearchResult r = new L2SearchResult(o);
                    // Results with equal address1, address2 and name collapse to the first one
                    // seen, and the LinkedHashMap keeps server order. For example, two items with
                    // "1 Rue X", "Paris" and "Cafe" share the key "1 Rue X,Paris,Cafe", so only
                    // the first is kept.
                    String key = (r.getAddress1().trim() + "," + r.getAddress2().trim() + "," + r.getName());

                    if (!searchResultMap.containsKey(key)) {
                        searchResultMap.put(key, r);
                    }
                }

                this.results.addAll(searchResultMap.values());
            return this.results;
    }

    /**
     * Starts a new thread that begins with a GPS result for the position and, if the geocoder
     * finds a match, fills in its address. The listener is called on that thread, also when there
     * is no match or an IOException, with the unfilled GPS result.
     */
    public final void reverseGeocode(final Position position, final ResultListener resultListener) {

        Thread t = new Thread(new Runnable() {

            public final void run() {
                L2SearchResult result = new L2SearchResult(position.getLat(), position.getLon());
                // Addresses are requested in the French locale, with at most one match.
                Geocoder geocoder = new Geocoder(CoyoteApplication.getInstance(), Locale.FRENCH);
                try {
                    List<Address> addresses = geocoder.getFromLocation(
                            position.getLat(), position.getLon(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address bestMatch = addresses.get(0);
                        int count = bestMatch.getMaxAddressLineIndex() + 1;
                        if (count > 0) {
                        	String address1 = bestMatch.getAddressLine(0).replace("\n", "");
                        	StringBuilder address2 = new StringBuilder();
                            for (int i = 1; i < count; ++i) {
                                address2.append(bestMatch.getAddressLine(i).replace("\n", ""));
                                if (i < count - 1) {
                                    address2.append(", ");
                                }
                            }
                            // The matched coordinates replace the requested ones, but the docId
                            // stays the MD5 of the original GPS position.
                            result.setPosition(new Position(bestMatch.getLatitude(), bestMatch.getLongitude()));
                            result.setAddress1(address1);
                            result.setAddress2(address2.toString());
                            if (bestMatch.getCountryCode() != null) {
                                result.setCountry(bestMatch.getCountryCode().toUpperCase());
                            }
                            result.setType(L2SearchResult.ADDRESS);
                            // An empty name makes hasName false, so display falls back to
                            // address1.
                            result.setName("");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                resultListener.onResult(result);
            }
        });

        t.start();

    }

    public final List<L2SearchResult> getResults() {
        return this.results;
    }

    /**
     * Disconnects the latest search's connection, if any; a search whose stream read then fails
     * returns null from doSearch.
     */
    public final void cancel() {
        if (this.connection != null) {
        	this.connection.disconnect();
        }
    }
}
