package com.vellavex.maplib.annotation;

import com.vellavex.maplib.MapBridge;
import com.vellavex.maplib.MapViewSurface;
import com.vellavex.maplib.util.MapItem;

import java.util.HashSet;
import java.util.Iterator;

/**
 * An annotation represents a controllable resource which is placed
 * in the scene.
 * 
 * An annotation survives until it is explicitly killed by a call to
 * {@link Annotation#kill()}.
 */
public abstract class Annotation extends MapItem {
	
	/** 
	 * A touch-listener which will be notified whenever its annotation is touched.
	 */
	public static interface TouchListener {
		/**
		 * This callback is executed whenever a touch occurs on the annotation to which
		 * this listener is currently subscribed.
		 * 
		 * This function is executed on the application's main thread.
		 * @param annotation The touched annotation.
		 */
		public void onTouch(Annotation annotation);
	}
		
	/**
	 * Uses a HashSet, so adding the same listener twice registers it once and listeners are
	 * notified in no fixed order.
	 */
	HashSet<TouchListener> touchListeners=new HashSet<TouchListener>();

	protected Annotation(MapViewSurface mapView, int classEnum, String geoName) {
		super(mapView.getMapItemBridge(), classEnum, geoName);
	}
	/**
	 * Adds a touch-event listener for this annotation.
	 * @param listener A listener to be notified when this annotation is touched.
	 */
	public final void addTouchListener(TouchListener listener)
	{
		touchListeners.add(listener);
	}
	/**
	 * Removes a touch-event listener from this annotation.
	 * @param listener The listener to remove from the set of touch-event listeners.
	 */
	public final void removeTouchListener(TouchListener listener)
	{
		touchListeners.remove(listener);
	}
	/**
	 * Removes all touch-event listeners from the annotation.
	 */
	public final void removeAllTouchListeners()
	{
		touchListeners.clear();
	}
	
	/**
	 * Native hook: notifies all touch listeners on the main thread.
	 */
	protected final void jniOnTouch(MapBridge mapBridge)
	{
		// Native code calls this off the main thread, so the loop is queued to run on the main
		// thread, as the TouchListener contract promises.
		mapBridge.getGEOwner().queueMainThreadEvent(new Runnable() {
			@Override
			public void run() {
				// The set is read when the queued event runs, not when the touch happened, so
				// listeners added or removed in between are seen.
				for (Iterator<TouchListener> iter=touchListeners.iterator();iter.hasNext();)
				{
					TouchListener l=iter.next();
					// Adding or removing listeners from inside onTouch changes the set
					// mid-iteration and makes the HashSet iterator throw
					// ConcurrentModificationException.
					l.onTouch(Annotation.this);
				}	
			}
		});
	}

}
