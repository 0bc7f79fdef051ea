package net.a.a.a.a.a;

/**
 * Stands in for the logger factory of the unknown protocol-message library.
 */
public final class a {
	private a() {}

	public static b a() {
		return new b() {};
	}
}
