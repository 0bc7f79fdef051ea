/*
 * Serializable value object describing one pending analytics call: the track id, protocol choice,
 * regional environment, whether it creates an event or updates a user, the event type, a timestamp
 * and the query parameters. Every field has a plain getter and setter with no checks.
 */
package com.dorvarix.model;

import com.dorvarix.sevices.S4MAnalyticConstants.Events;
import com.dorvarix.sevices.S4MAnalyticConstants.LocalEnv;
import com.dorvarix.sevices.S4MAnalyticConstants.RequestType;

import java.io.Serializable;
import java.util.HashMap;

public class S4MRequest implements Serializable {
	/**
	 * Fixed at 1 so serialized instances stay readable while the field set is unchanged; every
	 * field is a primitive, String, enum or HashMap, all serializable.
	 */
	private static final long serialVersionUID = 1L;
	private boolean enableHttps;
	private LocalEnv localEnv;
	private String trackId;
	private Events type;
	private RequestType requestType;
	private long timeStamp;
	private HashMap<String, String> headersParams;

	/**
	 * The parameter order differs from the field order, and the map is stored by reference, so
	 * later edits by the caller show in this request.
	 */
	public S4MRequest(String trackId, boolean enableHttps, LocalEnv localEnv,
					  RequestType requestType, Events type, long timeStamp, HashMap<String, String> headersParams) {
		super();
		this.trackId = trackId;
		this.enableHttps = enableHttps;
		this.localEnv = localEnv;
		this.requestType = requestType;
		this.type = type;
		this.timeStamp = timeStamp;
		this.headersParams = headersParams;
	}

	public Events getType() {
		return type;
	}

	public void setType(Events type) {
		this.type = type;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public HashMap<String, String> getHeadersParams() {
		return headersParams;
	}

	public void setHeadersParams(HashMap<String, String> headersParams) {
		this.headersParams = headersParams;
	}

	/**
	 * Only type, timeStamp and headersParams appear; trackId, enableHttps, localEnv and
	 * requestType are left out.
	 */
	@Override
	public String toString() {
		return "Request [type=" + type + ", timeStamp=" + timeStamp
				+ ", headersParams=" + headersParams + "]";
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public void setRequestType(RequestType requestType) {
		this.requestType = requestType;
	}

	public boolean isEnableHttps() {
		return enableHttps;
	}

	public void setEnableHttps(boolean enableHttps) {
		this.enableHttps = enableHttps;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

	public LocalEnv getLocalEnv() {
		return localEnv;
	}

	public void setLocalEnv(LocalEnv localEnv) {
		this.localEnv = localEnv;
	}
}
