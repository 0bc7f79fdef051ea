/*
 * Declares three instance JNI entry points, with no Java fields or logic.
 */
package com.fenlerix.library;

public class NativeCrash {
	
	public native int create();
	
	public native void destroy();
	
	public native void throwPendingException();
}
