/*
 * Receives a yes-or-no notice that display compatibility has changed.
 */
package com.fenlerix.android.drabefen;

public abstract interface MLCompatibilityListener
{
  public abstract void onCompatibilityChanged(boolean compatible);
}
