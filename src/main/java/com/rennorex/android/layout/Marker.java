/*
 * Declares a public interface that has no members.
 */
package com.rennorex.android.layout;

public interface Marker
{
}
