package com.fenlerix.android.drabefen;

import android.os.Bundle;

import com.drabefen.android.commonapi.IDisplayListener;

import java.lang.ref.WeakReference;

/**
 * Receives display callbacks and reports to a compatibility listener held only weakly, so the
 * listener can be collected.
 */
public final class MLDisplayController$DisplayListener extends IDisplayListener.Stub
{
  private WeakReference<MLCompatibilityListener> compatibilityListener;

  @Override
  public final void a(Bundle paramBundle)
  {
    // Skips the callback once the weakly held listener has been collected; the second get() may
    // still see null if collection happens in between.
    if (this.compatibilityListener.get() != null)
    {
      int i = paramBundle.getInt("MM_WIDTH");
      int j = paramBundle.getInt("MM_HEIGHT");
      // the display is compatible only when it is larger than 12 x 8
      this.compatibilityListener.get().onCompatibilityChanged(i > 12 && j > 8);
    }
  }

  @Override
  public final void b(Bundle paramBundle)
  {
  }
}
