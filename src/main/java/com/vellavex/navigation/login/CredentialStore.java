/*
 * Keeps one set of login credentials both in memory and in PersistentProperties. save caches the
 * pair, writes the user name as is and the password XOR-scrambled and then Base64-encoded, and
 * stores the properties. load returns the cached pair or rebuilds it by reversing those steps.
 * startup must run first, since both methods use the properties it injects.
 */
package com.vellavex.navigation.login;

import com.vellavex.navigation.lifecycle.Component;
import com.vellavex.navigation.lifecycle.IocContainer;
import com.vellavex.navigation.persistence.PersistentProperties;
import com.priretia.util.Base64;

public class CredentialStore implements Component {

	/**
	 * Public cache that load returns unchanged once it is set; save replaces it.
	 */
	public Credentials credentials;
	private PersistentProperties properties;

	@Override
	public final void startup(IocContainer iocContainer) {
		properties = iocContainer.get(PersistentProperties.class);
	}

	@Override
	public final void shutdown() {
	}

	public final void save(final String username, final String password) {
		this.credentials = new Credentials(username, password);
		properties.setString("login.username", credentials.username);
		final byte[] bytePass = credentials.password.getBytes();
		// codec changes bytePass in place, so what gets Base64-encoded is the scrambled bytes.
		codec(bytePass);
		properties.setString("login.pass", Base64.encode(bytePass));
		properties.store();
	}

	public final Credentials load() {
		final Credentials returnedCredentials;
		if (credentials != null) {
			returnedCredentials = credentials;
		} else {
			final String userName = properties.getString("login.username", "");
			final String password = properties.getString("login.pass", "");
			final byte[] bytes = Base64.decode(password);
			codec(bytes);
			final String codedPassword = new String(bytes);
			credentials = new Credentials(userName, codedPassword);
			returnedCredentials = credentials;
		}
		return returnedCredentials;
	}

	/**
	 * 字节数组中每个字节与一个数字进行 XOR “异或” 操作。
	 * 本方法利用异或操作使字节数组自加密后可以原样还原。
	 */
	private static byte[] codec(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			// 异或运算符 ^
			bytes[i] = (byte) (bytes[i] ^ 63);
		}
		return bytes;
	}
}
