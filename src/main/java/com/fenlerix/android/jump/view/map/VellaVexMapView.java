/*
 * Map surface that queues its events on the main thread, times long presses itself, filters small
 * touch moves and fans zoom changes out to any number of listeners. The view registers itself as
 * the surface's only zoom listener, records each level it reports and forwards it to the listeners
 * added through addZoomListener. A press records where it began and schedules a long-press check
 * one second later, which is removed on release; moves that stay within the slop distance are
 * consumed so they never reach the map.
 */
package com.fenlerix.android.jump.view.map;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.fenlerix.android.app.CoyoteApplication;
import com.vellavex.maplib.MapViewSurface;

import java.util.ArrayList;
import java.util.List;

public class VellaVexMapView extends MapViewSurface implements MapViewSurface.MapZoomLevelListener {

    /**
     * Guarded by locking on the list itself, because listeners can be added or removed while
     * changes are being forwarded.
     */
    private List<MapZoomLevelListener> zoomListeners;
    private int zoomLevel;
    /**
     * Milliseconds between a press going down and the long-press check.
     */
    private long longPressDelay = 1000;

    private Handler handler;
    private Runnable longPressRunnable;
    PointF downPoint;
    PointF currentPoint;
    float touchSlop;
    MotionEvent lastEvent;
    private boolean moved = false;


    public VellaVexMapView(Context context) {
        // The surface and the event queuer both receive the application context instead of the one
        // passed in.
        super(context.getApplicationContext(), new MainThreadEventQueuer(context.getApplicationContext()));
        init();
    }

    public VellaVexMapView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs, new MainThreadEventQueuer(context.getApplicationContext()));
        init();
    }

    private void init() {

        final float defaultTouchSlop = 2;
        // The 2 mm slop is converted to pixels using this display's metrics.
        touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, defaultTouchSlop, getContext().getResources().getDisplayMetrics());
        // Bound to the looper of the thread that builds the view, so the long-press check runs on
        // that thread.
        handler = new Handler();

        // create handler which manages long press
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // Fires only if the latest point is still within the slop of where the press
                // began; it calls the surface's onLongPress directly, not the override in this
                // class.
                if (Math.abs(downPoint.x - currentPoint.x) < touchSlop && Math.abs(downPoint.y - currentPoint.y) < touchSlop) {
                    VellaVexMapView.super.onLongPress(lastEvent);
                }
            }
        };

        // do not destroy map view on activity Pause
        setPreserveEGLContextOnPause(true);

        // set directory were map data are stored.
        this.setAssetsPrefix("assets");
        this.setCachePath(CoyoteApplication.getStorage().resolveDirectory("tiles").getPath());

        // listener manager
        zoomListeners = new ArrayList<>();
        // Assumed starting level until the surface reports one through onMapZoomLevelChanged.
        zoomLevel = 18;

        // keep the screen on while the map is shown
        setKeepScreenOn(true);
        setMapZoomLevelListener(this);

        // allows to set fps for map rendering
        this.setFps(CoyoteApplication.getInstance().getPreferences().getIntValue("mapFps", 20));
    }

    /**
     * Set zoom to specific level
     *
     * @param zoom the new zoom value
     */
    public void setZoom(int zoom) {
        // propagate zoom level change to the new value
        if (zoom != zoomLevel) {
            new StringBuilder("setZoom = ").append(zoom).append(" currentZoom = ").append(zoomLevel);
            // Example: at level 18, setZoom(15) gives 3 steps out, while setZoom(20) gives -2,
            // which becomes 2 steps in.
            int number = zoomLevel - zoom;
            boolean zoomIn = false;

            if (number < 0) {
                number *= -1;
                zoomIn = true;
            }

            // zoom one step at a time
            while (number > 0) {
                new StringBuilder("zoom ").append(zoomIn ? "+" : "-");
                // zoomLevel is not changed here; it is updated only when the surface calls
                // onMapZoomLevelChanged.
                zoomStep(zoomIn);
                --number;
            }
        }
    }

    @Override
    public void onMapZoomLevelChanged(int i, boolean b, boolean b2) {
        // The level is recorded first, then forwarded to each listener while holding the list
        // lock.
        zoomLevel = i;
        synchronized (zoomListeners) {
            for (MapZoomLevelListener zoomListener : zoomListeners) {
                zoomListener.onMapZoomLevelChanged(zoomLevel, b, b2);
            }
        }
    }

    @Override
    public void setMapZoomLevelListener(MapZoomLevelListener listener) {
        // Only a VellaVexMapView is passed to the surface; any other listener is silently ignored
        // and must be added through addZoomListener instead.
        if (listener instanceof VellaVexMapView) {
            super.setMapZoomLevelListener(listener);
        }
    }

    public final void addZoomListener(MapZoomLevelListener listener) {
        synchronized (zoomListeners) {
            // A listener already in the list is ignored; a new one is told the current level at
            // once, with both flags true.
            if (!zoomListeners.contains(listener)) {
                zoomListeners.add(listener);
                listener.onMapZoomLevelChanged(zoomLevel, true, true);
            }
        }
    }

    public final void removeZoomListener(MapZoomLevelListener listener) {
        synchronized (zoomListeners) {
            if (zoomListeners.contains(listener)) {
                zoomListeners.remove(listener);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean callSuper = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                downPoint = new PointF(event.getX(), event.getY());
                currentPoint = new PointF(event.getX(), event.getY());
                // A copy is kept because the framework may recycle the event it passes in once
                // dispatch ends.
                lastEvent = MotionEvent.obtain(event);
                handler.postDelayed(longPressRunnable, longPressDelay);
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                currentPoint = new PointF(event.getX(), event.getY());
                lastEvent = MotionEvent.obtain(event);
                // Once the point leaves the slop area, moved stays true until the next press goes
                // down.
                if (Math.abs(downPoint.x - currentPoint.x) >= touchSlop || Math.abs(downPoint.y - currentPoint.y) >= touchSlop) {
                    moved = true;
                }

                // swallow small moves until the finger leaves the slop area
                if (!moved) {
                    // The event is reported as handled without reaching the map, so small moves do
                    // not pan it.
                    callSuper = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A press that ends or is cancelled before the delay removes the pending check, so
                // no long press fires.
                handler.removeCallbacks(longPressRunnable);
                break;
            default:
                break;
        }

        return callSuper ? super.onTouchEvent(event) : true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        new StringBuilder("onLongPress : ").append(event);
    }
}
