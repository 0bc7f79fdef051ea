package com.vellavex.maplib.annotation;

import com.vellavex.maplib.MapBridge;
import com.vellavex.maplib.MapViewSurface;

/**
 * A popup which can be attached to a Pin, an Icon or a given coordinate.
 * <p>
 * Touches on the popup are delivered to an {@link Annotation.TouchListener} on the main thread.
 * 
 * @see PopupLayout
 * @see PopupConfigDrawOptions
 * @see PopupConfigCustomImage
 * @see Annotation
 */
public class Popup extends Annotation {
	

	/**
	 * Constructs a single line text popup.
	 * @param title The contents of the popup.
	 */
	public Popup(MapViewSurface mapView, String title)
	{
		// Delegates to the layout constructor, so all popups are created in one place.
		this(mapView,new PopupLayout(title));
	}
	/**
	 * Constructs a double-line text popup.
	 * @param title The title of the popup.
	 * @param body The body of the popup.
	 */
	public Popup(MapViewSurface mapView, String title,String body)
	{
		this(mapView,new PopupLayout(title,body));
	}
	/**
	 * Constructs a new popup with pre-configured layout.
	 * @param layo The layout of the popup.
	 */
	public Popup(MapViewSurface mapView, PopupLayout layo)
	{
		// The value 4 is the MapItem class code for popups.
		super(mapView,4,null);
		ptr=nativeConstruct(owningBridge.getCPtr(),layo);
	}
	private native int nativeConstruct(int mapViewId,PopupLayout layout);
	
	/**
	 * Bind the current popup to a specified pin.
	 * @param pin the pin which the popup should be linked to
	 */
	public void attachToPin(Pin pin)
	{
		// Requires the pin to be non-null, since its native handle is read here.
		nativeAttachToPin(ptr,pin.getCPtr());
	}
	private static native void nativeAttachToPin(int ptr,int pinId);
	
	/**
	 * Binds the current popup to a specified icon.
	 *
	 * @param icon The icon that the popup should be linked to.
	 */
	public void attachToIcon(Icon icon)
	{
		nativeAttachToIcon(ptr,icon.getCPtr());
	}
	private static native void nativeAttachToIcon(int ptr,int iconId);
	
	/**
	 * Bind the current popup to the specified coordinate.
	 */
	public void attachToCoordinate(double lat,double lon)
	{
		nativeAttachToCoordinate(ptr,lat,lon);
	}
	private static native void nativeAttachToCoordinate(int ptr,double lat,double lon);
	
	/**
	 * Presents the popup in the view.
	 */
	public void presentInView()
	{
		nativePresentInView(ptr);
	}
	private static native void nativePresentInView(int ptr);
	
	/**
	 * Changes the layout of the popup to the given one.
	 * @param layout The new layout that the popup will set to
	 * @param isAnimated Whether the change of the popup layout will be shown in an animated way
	 */
	public void setNextLayout(PopupLayout layout,boolean isAnimated)
	{
		nativeSetNextLayout(ptr,layout,isAnimated);
	}
	private static native void nativeSetNextLayout(int ptr,PopupLayout layout,boolean isAnimated);

	/**
	 * Permanently dispose this object. All future calls with this Popup object will be ignored.
	 * @param remove Whether to remove the popup immediately.
	 */
	public void kill(boolean remove)
	{
		nativeKill(ptr,remove);
		// The native object is killed before dispose(), while ptr is still valid.
		dispose();
	}
	/**
	 * Permanently dispose this popup.
	 */
	@Override
	public void kill()
	{
		kill(false);
	}
	private static native void nativeKill(int ptr,boolean remove);
	
	/**
	 * Configures the popups of the specified map surface with {@link PopupConfigDrawOptions}.
	 * @param mapWidget The scope of the popups to configure.
	 * @param configuration The draw style properties.
	 */
	public static void configurePopupsWithDrawOptions(MapViewSurface mapWidget, PopupConfigDrawOptions configuration)
	{
		// Applies to every popup on this map surface, not to one instance; it uses the map
		// bridge's handle rather than a popup's.
		nativeConfigurePopupsWithDrawOptions(mapWidget.getMapBridge().getCPtr(),configuration);
	}
	private static native void nativeConfigurePopupsWithDrawOptions(int bridgeId,PopupConfigDrawOptions configuration);
	
	/**
	 * Configures the popups of the specified map surface with {@link PopupConfigCustomImage}.
	 * @param mapWidget The scope of the popups to configure.
	 * @param configuration The custom image configuration.
	 */
	public static void configurePopupsWithCustomImage(MapViewSurface mapWidget, PopupConfigCustomImage configuration)
	{
		nativeConfigurePopupsWithCustomImage(mapWidget.getMapBridge().getCPtr(),configuration);
	}
	private static native void nativeConfigurePopupsWithCustomImage(int bridgeId,PopupConfigCustomImage configuration);

	
	/**
	 * Native hook.
	 */
	private final void jniOnPopupTouch(MapBridge mapBridge,final Annotation.TouchListener listener)
	{
		// Queued so that onTouch runs on the main thread.
		mapBridge.getGEOwner().queueMainThreadEvent(new Runnable() {
			@Override
			public void run() {
				listener.onTouch(Popup.this);
			}
		});
	}

}
