/*
 * Receives map events from the native engine. MapBridge's jniOn* methods call these one-to-one
 * with unchanged arguments. The interface is package-private, so only classes in this package can
 * implement it.
 */
package com.vellavex.maplib;

// Map event callbacks forwarded from the native engine through MapBridge.
interface MapListener {
	public abstract void onMapTouch(final float lon, final float lat);

	public abstract void onMapTap();

	public abstract void onMapTouchFinished();

	/**
	 * Gets both the geographic point and the screen position of the long press.
	 */
	public abstract void onMapLongPress(final float lon, final float lat,
			final float screenX, final float screenY);

	public abstract void onViewChange(final float lon, final float lat,
			final int zoom, final float yaw, final float pratio);

	public abstract void onZoomLevelChange(int zoom, boolean smooth,
			boolean redraw);

	public abstract void onOverheadPerspectiveChange(boolean overhead);

}
