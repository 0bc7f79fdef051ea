/*
 * Turns connection callbacks into broadcasts limited to one package. Credentials and fetched
 * messages go to the package named by the callback, and XMPP payloads go to the service's own
 * package. Connect and disconnect only update a flag, which resendConnected reads later, so a
 * client learns the state when it asks rather than when it changes.
 */
package com.evriza.capptain.android.service;

import android.content.Intent;
import android.os.Bundle;

import com.evriza.capptain.ConnectionCallback;
import com.evriza.capptain.MessageStanza;
import com.evriza.capptain.PushMessage;

import java.util.Map;

/**
 * Tells the client applications, by broadcasts to their package, what the connection brings:
 * connected/disconnected, device credentials, XMPP payloads and fetched push messages.
 */
public final class BroadcastNotifier implements ConnectionCallback {
	private boolean connected;

	public BroadcastNotifier() {
	}

	/**
	 * setPackage limits delivery to receivers in that package, and an ordered send asks no
	 * receiver permission.
	 */
	public static void deliver(Intent intent, String packageName, boolean ordered) {
		intent.setPackage(packageName);
		if (ordered) {
			AppContext.getContext().sendOrderedBroadcast(intent, null);
		} else {
			AppContext.getContext().sendBroadcast(intent);
		}
	}

	/** Tells a newly bound client the current connection state. */
	public void resendConnected(String packageName) {
		// Nothing is sent while disconnected, so this path never sends a disconnected broadcast.
		if (connected) {
			deliver(new Intent("com.evriza.capptain.intent.action.CONNECTED"), packageName, false);
		}
	}

	@Override
	public void onConnected() {
		connected = true;
	}

	@Override
	public void onDisconnected() {
		connected = false;
	}

	@Override
	public void onCredentials(String packageName, String applicationJid, String credential, String id) {
		Intent intent = new Intent("com.evriza.capptain.intent.action.DEVICE_MESSAGE");
		intent.putExtra("from", applicationJid);
		intent.putExtra("payload", credential);
		intent.putExtra("id", id);
		deliver(intent, packageName, false);
	}

	@Override
	public void onPayload(MessageStanza message) {
		Intent intent = new Intent("com.evriza.capptain.intent.action.XMPP_MESSAGE");
		intent.putExtra("from", message.getFrom());
		intent.putExtra("body", message.getBody());
		deliver(intent, AppContext.getContext().getPackageName(), false);
	}

	@Override
	public void onResponse(String packageName, PushMessage message) {
		Intent intent = new Intent("com.evriza.capptain.intent.action.MESSAGE");
		Bundle extras = new Bundle();
		for (Map.Entry<String, String> e : message.getValues().entrySet()) {
			extras.putString(e.getKey(), e.getValue());
		}
		intent.putExtras(extras);
		// This is put after the copied values, so a value keyed "id" is replaced by the message
		// id.
		intent.putExtra("id", message.getId());
		deliver(intent, packageName, false);
	}
}
