/*
 * Empty interface; AutofitTextHelper collects instances of it through addListener.
 */
package com.rennorex.android.layout;

public interface AutofitListener {
}
