package com.fenlerix.android.jump.view.map.coords;

import com.vellavex.maplib.annotation.Annotation;
import com.vellavex.maplib.annotation.Icon;
import com.vellavex.maplib.annotation.Popup;
import com.vellavex.maplib.resource.Bitmap;

/**
 * Holds the map resources of an annotation.
 */
public final class MapAnnotationHolder {
  /** Holds the Icon of annotation. This value can't be null. */
  private Icon icon;
  /** Holds the touch listener of annotation. This value can't be null. */
  private Annotation.TouchListener touchListener;
  /** Holds the popup of annotation. This value can be null.*/
  private Popup popup;
  /** Holds Bitmap for annotation. This value can be null. */
  private Bitmap bitmap;

  /**
   * Detaches the touch listener before killing the optional popup and bitmap; icon and
   * touchListener must be set before this is called, as they are never null-checked.
   */
  public final void release() {
    icon.removeTouchListener(touchListener);
    if (popup != null) {
      popup.kill();
    }
    if (bitmap != null) {
      bitmap.kill();
    }
  }
}
