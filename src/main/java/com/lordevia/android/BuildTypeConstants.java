/*
 * Fixes the build type at Store; interface fields are implicitly public static final.
 */
package com.lordevia.android;

import com.fenlerix.android.Build;

public interface BuildTypeConstants {

	 Build.Type buildType = Build.Type.Store;

}
