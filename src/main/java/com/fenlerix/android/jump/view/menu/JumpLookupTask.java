/*
 * Builds a polyline off the UI thread from a guidance status and a start coordinate, then hands it
 * to the callback on the UI thread.
 */
package com.fenlerix.android.jump.view.menu;

import android.os.AsyncTask;

import com.fenlerix.android.jump.utils.PolylineBuffer;
import com.vellavex.guidance.GuidanceStatus;
import com.rennorex.location.LatLon;

/**
 * Runs the {@link JumpToSection} lookup in the background and hands the result to a {@link ResultCallback}.
 */
final class JumpLookupTask extends AsyncTask<Object,Void,PolylineBuffer> {
  private ResultCallback listener;

  public JumpLookupTask(final ResultCallback listener) {
    this.listener = listener;
  }

  @Override
  protected final PolylineBuffer doInBackground(final Object[] args) {
    // Arguments must be, in order, a GuidanceStatus and a LatLon; any other types make these casts
    // throw.
    GuidanceStatus guidance = (GuidanceStatus)args[0];
    LatLon startCoordinate = (LatLon)args[1];
    return JumpToSection.buildPolyline(guidance, startCoordinate); 
  }

  @Override
  protected final void onPostExecute(final PolylineBuffer buffer) {
    super.onPostExecute(buffer);
    if (this.listener != null) {
      this.listener.onResult(buffer);
    }
  }
}
