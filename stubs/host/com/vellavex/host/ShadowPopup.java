package com.vellavex.host;

import com.vellavex.maplib.annotation.PopupLayout;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native map engine behind Popup: the object gets a handle and draws nothing.
 */
@Implements(value = com.vellavex.maplib.annotation.Popup.class, isInAndroidSdk = false)
public class ShadowPopup {

	@Implementation
	protected int nativeConstruct(int mapViewId, PopupLayout layout) {
		return EngineHandles.next();
	}
}
