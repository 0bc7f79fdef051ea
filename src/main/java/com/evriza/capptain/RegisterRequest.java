/*
 * Builds the IQ child that registers a device's native push token for one application. The appId
 * and deviceId go in attributes, the token's type goes in a type attribute, and the token itself
 * is the element text.
 */
package com.evriza.capptain;

/**
 * Registers the native push token of an application's device with the push service.
 */
final class RegisterRequest extends IqRequest {
	private final String appId;
	private final String deviceId;
	private final CapptainNativePushToken token;

	RegisterRequest(String appId, String deviceId, CapptainNativePushToken token) {
		this.appId = appId;
		this.deviceId = deviceId;
		this.token = token;
	}

	@Override
	String getChildXml() {
		return "<register xmlns=\"urn:evriza:ermin:push:0\" appid=\"" + ChannelElement.escape(appId) + "\" deviceid=\""
				+ ChannelElement.escape(deviceId) + "\" type=\"" + token.getType() + "\">" + ChannelElement.escape(token.getToken())
				+ "</register>";
	}
}
