/*
 * Immutable user name and password pair that flags whether both are filled in and builds a login
 * token from them.
 */
package com.vellavex.navigation.login;

import com.priretia.checksum.Checksum;
import com.priretia.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Login user name and password.
 */
public final class Credentials {

	public final String username;

	public final String password;

	public final boolean complete;

	public Credentials(final String username, final String password) {
		this.username = username;
		this.password = password;
		// A null username throws NullPointerException; a null password throws only when username
		// is non-empty, because the && stops early.
		this.complete = !username.equals("") && !password.equals("");
	}

	/**
	 * 创建token
	 * @param challenge 挑战值
	 * @return token
	 */
	public final String createToken(final String host, final String challenge) {
		final String hash = password == null || password.equals("") ? " "
				: password;
		final byte[] res = Checksum.combine(hash, challenge);
		final String pass = Base64.encode(res);
		final String token;
		try {
			// With host "h", user "u" and encoded checksum "P", the token is the Base64 of the
			// UTF-8 bytes of "h.u:P".
			final String value = host + "." + username + ":" + pass;
			token = Base64.encode(value.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return token;
	}
}
