/*
 * Final class with no members, so it holds no constants yet.
 */
package com.fenlerix.android;

public final class AppConstants {
}
