/*
 * Handles the server's answer to a registration request: it parses the XML text from the result's
 * userData and turns it into exactly one RegistrationCallback call on the manager's callback.
 */
package com.vellavex.navigation.login;

import com.vellavex.navigation.guidance2.GuidanceService;
import com.priretia.javax.microedition.util.Log;
import com.priretia.routing.model.RouteListener;
import com.priretia.routing.model.RouteResult;
import com.priretia.util.XmlElement;
import com.priretia.xml.XmlParser;

final class LoginResponseListener implements RouteListener {

	final LoginManager manager;

	LoginResponseListener(final LoginManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onRoute(final RouteResult routeObjects) {
		Log.info(Log.LOGIN, "GetLoginListener.response");
		final String xmlText = (String) routeObjects.userData;
		final XmlElement xml = XmlParser.parse(xmlText);

		Log.info(Log.LOGIN, "GetLoginListener.responsexml");
		final String username = xml.getAttribute("user");
		final String password = xml.getAttribute("pass");

		final String upgradeMethod= xml.getAttribute("voucherRegistered");
		// The voucherRegistered check comes first, so its presence wins even when user and pass
		// are also returned.
		if(upgradeMethod!=null) {
			manager.callback.onVoucherRegistered();
		} else if (username == null || username.equals("") || password == null || password.equals("")) {
			manager.callback.onMissingCredentials();
		} else {
			// Credentials are saved before onRegistered so the next setup step can load them;
			// firstLogin is set only when a guidance requester exists.
			manager.credentialStore.save(username, password);
			final GuidanceService service = manager.guidance;
			if (service.guidanceRequester != null) {
				service.guidanceRequester.firstLogin = true;
			}
			manager.callback.onRegistered();
		}
	}

	@Override
	public final void onError(final int code, final String message) {
		Log.info(Log.LOGIN, "GetLoginListener.error");
		// The code and message are forwarded unchanged for the callback to interpret.
		manager.callback.onServerError(code, message);
	}

}
