/*
 * Shows the current GPS fix value in a disabled preference row and updates it through
 * GpsStatusCallback. Each time the row view is created, the preference registers with the
 * MonitoringManager singleton, first removing any earlier registration so it is never added twice.
 * It unregisters when that view leaves its window, provided it is still the current view.
 * Satellite callbacks are ignored.
 */
package com.lordevia.android.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerix.android.app.jump.R;
import com.fenlerix.android.monitoring.GpsStatusCallback;
import com.fenlerix.android.monitoring.MonitoringManager;

public class GpsPreference extends MenuPreference implements GpsStatusCallback {
  private TextView valueView;
  private ImageView nextImage;
  private String valueText;
  /**
   * Set once the first view has registered, so every later view creation first removes the
   * previous registration.
   */
  private boolean attached2;

  public GpsPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setLayoutResource(R.layout.preference_screen);
  }

  public GpsPreference(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GpsPreference(Context context) {
    this(context, null);
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    if (attached2) MonitoringManager.getInstance().removeGpsListener(this);
    View view = super.onCreateView(parent);
    // These fields always point at the newest view; the detach check uses valueView to tell
    // whether a detached view is stale.
    valueView = (TextView) view.findViewById(R.id.value);
    nextImage = (ImageView) view.findViewById(R.id.image_next);
    MonitoringManager.getInstance().addGpsListener(this);
    attached2 = true;
    view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View attachedView) {}

      @Override
      public void onViewDetachedFromWindow(View detachedView) {
        // Unregisters once the view built here leaves its window while it is still the current
        // view, so this preference stops getting GPS updates.
        if (view == detachedView) {
          view.removeOnAttachStateChangeListener(this);
          // An older view detaching after a newer one was created leaves the newer registration in
          // place.
          if (valueView == view.findViewById(R.id.value)) {
            MonitoringManager.getInstance().removeGpsListener(GpsPreference.this);
          }
        }
      }
    });
    return view;
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    if (valueView != null) {
      valueView.setText(valueText);
      // The row is shown disabled and without its next arrow, because it only displays a value.
      nextImage.setVisibility(View.GONE);
      setEnabled(false);
    }
  }

  @Override
  public final void onFixChanged(int value) {
    // -1 is displayed as "X"; any other value, for example 7, is shown as "7". The text is also
    // kept for the next onBindView.
    valueText = (value != -1) ? String.valueOf(value) : "X";
    valueView.setText(valueText);
  }

  @Override
  public final void onSatelliteVisibleChanged(int value) {}

  @Override
  public final void onSatelliteUsedChanged(int value) {}
}
