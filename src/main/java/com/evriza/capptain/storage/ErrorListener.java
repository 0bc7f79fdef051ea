package com.evriza.capptain.storage;

/** Listener for storage errors. */
public interface ErrorListener {

	/** Called when an error occurs for a storage method. */
	void onError(String method);

}
