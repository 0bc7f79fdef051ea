/*
 * Sends activation and status requests through XmlRpcTask and turns each reply map into callback
 * calls. Both methods read a reply in the same order: an "error" entry means failure, then a
 * "fault" map whose fault_string is reported, and only then the method-specific result. activate
 * waits on the calling thread, while checkStatus returns at once and leaves the waiting to a
 * StatusCheckTask run by a Timer.
 */
package com.lordevia.android.feedback;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ActivationChecker {
	public static void checkStatus(StatusCallback callback, String appId) {
		XmlRpcTask task = new XmlRpcTask();
		Map<String, String> keyCacheMap = new HashMap<String, String>();
		keyCacheMap.put("appId", appId);
		task.execute("https://activation-svc.example/rpc/", "status", keyCacheMap);

		Timer timer = new Timer();
		// The reply is read 3 seconds later on the Timer's thread, which then waits up to 10 more
		// seconds, so the callback can come up to about 13 seconds after this call.
		timer.schedule(new StatusCheckTask(task, callback), 3000L);
	}

	@SuppressLint("NewApi")
	public static void activate(ActivationCallback callback, String appId, String deviceId) {
		XmlRpcTask task = new XmlRpcTask();
		Map<String, String> keyCacheMap = new HashMap<String, String>();
		keyCacheMap.put("appId", appId);
		keyCacheMap.put("deviceId", deviceId);
		task.execute("https://activation-svc.example/rpc/", "activate", keyCacheMap);
		// Blocks the calling thread for up to 10 seconds; a timeout, an interruption or a task
		// exception all become onActivationFailed.
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> params = (Map<String, Object>) task.get(10L, TimeUnit.SECONDS);

			String error = (String) params.get("error");
			if (error != null) {
				callback.onActivationFailed();
			}
			else {
				Map<?, ?> fault = (Map<?, ?>) params.get("fault");
				if (fault != null) {
					// Only fault_string reaches the callback; fault_code is not passed on.
					String errorMsg = (String) fault.get("fault_string");
					StringBuilder sb = new StringBuilder().append(errorMsg).append(" (")
							.append(fault.get("fault_code")).append(")");
					callback.onActivationFault(errorMsg);
				}
				else {
					String key = (String) params.get("key");
					// A missing or empty key counts as a refusal, not a fault.
					if ((key == null) || ("".equals(key))) {
						callback.onActivationFailed();
					}
					else {
						StringBuilder sb = new StringBuilder().append("[ WSSfr.checkBonus: YES => activation key is: ")
								.append(key).append(" ]");
						callback.onActivated(key);
					}
				}
			}
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			callback.onActivationFailed();
		}
	}
}
