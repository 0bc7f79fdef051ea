/*
 * Declares a public final class with no fields or methods.
 */
package com.lordevia.android.preference;

public final class PreferenceDialogs {
}
