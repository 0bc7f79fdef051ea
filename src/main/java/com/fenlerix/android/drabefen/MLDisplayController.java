package com.fenlerix.android.drabefen;

import android.os.Binder;
import android.os.Bundle;

import com.drabefen.android.commonapi.IDisplayListener;

import java.lang.ref.WeakReference;

/**
 * Binder subclass with no members of its own beyond its display listener type; it adds nothing
 * beyond what Binder provides.
 */
public final class MLDisplayController extends Binder {

    /**
     * Receives display callbacks and reports to a compatibility listener held only weakly, so the
     * listener can be collected.
     */
    public static final class DisplayListener extends IDisplayListener.Stub
    {
      private WeakReference<MLCompatibilityListener> compatibilityListener;

      @Override
      public final void a(Bundle displayInfo)
      {
        // Skips the callback once the weakly held listener has been collected; the second get() may
        // still see null if collection happens in between.
        if (this.compatibilityListener.get() != null)
        {
          int widthMm = displayInfo.getInt("MM_WIDTH");
          int heightMm = displayInfo.getInt("MM_HEIGHT");
          // the display is compatible only when it is larger than 12 x 8
          this.compatibilityListener.get().onCompatibilityChanged(widthMm > 12 && heightMm > 8);
        }
      }

      @Override
      public final void b(Bundle displayInfo)
      {
      }
    }
}
