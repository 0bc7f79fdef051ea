/*
 * Keeps a set of weakly held display observers keyed by hash code and, when told the display is
 * incompatible, hands off to the incompatible screen.
 */
package com.fenlerix.android.drabefen;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public final class MLDisplayStateMonitor implements MLCompatibilityListener
{
  private ConcurrentHashMap<Integer, WeakReference<MLDisplayObserver>> observers;
  private boolean compatible;
  private boolean active;

  /**
   * Keys are hash codes, so an observer whose hash code is already present is not added, and
   * removal drops any entry with the same hash code.
   */
  public final synchronized void addObserver(MLDisplayObserver observer)
  {
    if (!this.observers.containsKey(observer.hashCode()))
      this.observers.put(observer.hashCode(), new WeakReference<>(observer));
  }

  public final synchronized void removeObserver(MLDisplayObserver observer)
  {
    if (this.observers.containsKey(observer.hashCode()))
      this.observers.remove(Integer.valueOf(observer.hashCode()));
  }

  public final boolean getCompatible()
  {
    return this.compatible;
  }

  public final boolean getActive()
  {
    return this.active;
  }

  @Override
  public final void onCompatibilityChanged(boolean compatibleMode)
  {
    // Only an incompatible report acts here; true is ignored.
    if (!compatibleMode)
      MLIncompatibleActivity.showIncompatibleScreen();
  }
}
