package com.vellavex.maplib.annotation;

import com.vellavex.maplib.resource.Bitmap;

/**
 * Configuration for popups drawn from a custom background image, applied through
 * {@link Popup#configurePopupsWithCustomImage(com.vellavex.maplib.MapViewSurface, PopupConfigCustomImage)}.
 * 
 * @see Popup
 */
public final class PopupConfigCustomImage {
	
	// outer top left coordinate
	private int outerTopLeftCoordX;
	/**
	 * Fields are read only through the getters, presumably from native code; all are zero until
	 * set.
	 */
	private int outerTopLeftCoordY;
	// inner top left coordinate
	private int innerTopLeftCoordX;
	private int innerTopLeftCoordY;
	// inner bottom right coordinate
	private int innerBottomRightCoordX;
	private int innerBottomRightCoordY;
	// outer bottom right coordinate
	private int outerBottomRightCoordX;
	private int outerBottomRightCoordY;
	
	/**
	 * The inner margins are stored separately from the inner corner coordinates; the setters never
	 * reconcile the two.
	 */
	private int innerMarginsX;
	private int innerMarginsY;
	private int innerMarginsWidth;
	private int innerMarginsHeight;
	
	/**
	 * Tail geometry, in the same units as the coordinates above.
	 */
	private int tailHorizontalInset;
	private int tailWidth;
	private int tailDescent;
	
	private int tailHotspotX;
	private int tailHotspotY;
	private int backgroundOffsetX;
	private int backgroundOffsetY;
	/**
	 * Colors are ARGB ints and default to 0, meaning fully transparent black, unless set.
	 */
	private int backgroundTopColor;
	private int backgroundBottomColor;
	private Bitmap bitmap;

	/**
	 * Creates a configuration without a bitmap.
	 */
	public PopupConfigCustomImage()
	{
		// Leaves the bitmap null; getBitmap() then returns null.
		this(null);
	}
	/**
	 * @param bitmap The image to stretch to display the custom popup.
	 */
	public PopupConfigCustomImage(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}
	
	/**
	 * Setters store values as given, with no range or ordering checks between the outer and inner
	 * corners.
	 */
	public final void setOuterTopLeftCoord(int outerTopLeftCoordX,int outerTopLeftCoordY)
	{
		this.outerTopLeftCoordX = outerTopLeftCoordX;
		this.outerTopLeftCoordY = outerTopLeftCoordY;
	}
	public final void setInnerTopLeftCoord(int topLeftCoordX,int topLeftCoordY)
	{
		this.innerTopLeftCoordX = topLeftCoordX;
		this.innerTopLeftCoordY = topLeftCoordY;
	}
	public final void setInnerBottomRightCoord(int bottomRightCoordX,int bottomRightCoordY)
	{
		this.innerBottomRightCoordX = bottomRightCoordX;
		this.innerBottomRightCoordY = bottomRightCoordY;
	}
	public final void setOuterBottomRightCoord(int outerBottomRightCoordX,int outerBottomRightCoordY)
	{
		this.outerBottomRightCoordX = outerBottomRightCoordX;
		this.outerBottomRightCoordY = outerBottomRightCoordY;
	}
	public final void setInnerMargins(int x, int y, int width, int height)
	{
		this.innerMarginsX = x;
		this.innerMarginsY = y;
		this.innerMarginsWidth = width;
		this.innerMarginsHeight = height;
	}
	public final void setTailHorizontalInset(int horizontalInset) {this.tailHorizontalInset = horizontalInset;}
	public final void setTailWidth(int width) {this.tailWidth = width;}
	public final void setTailDescent(int descent) {this.tailDescent = descent;}
	public final void setTailHotspot(int hotspotX,int hotspotY)
	{
		this.tailHotspotX = hotspotX;
		this.tailHotspotY = hotspotY;
	}
	public final void setBackgroundOffset(int offsetX,int offsetY)
	{
		this.backgroundOffsetX = offsetX;
		this.backgroundOffsetY = offsetY;
	}
	
	/**
	 * Set the top color of the popup background.
	 * @param top_color The color value in ARGB format.
	 */
	public final void setBackgroundTopColor(int top_color) {this.backgroundTopColor = top_color;}
	
	/**
	 * Set the bottom color of the popup background.
	 * @param bottom_color The color value in ARGB format.
	 */
	public final void setBackgroundBottomColor(int bottom_color) {this.backgroundBottomColor = bottom_color;}
	
	/**
	 * @return The custom image that will be stretched to display the popup.
	 */
	public final Bitmap getBitmap(){return bitmap;}
	
	/**
	 * Getters return the stored values unchanged.
	 */
	public final int getOuterTopLeftCoordX(){return outerTopLeftCoordX;}  
	public final int getOuterTopLeftCoordY(){return outerTopLeftCoordY;}  
	public final int getInnerTopLeftCoordX(){return innerTopLeftCoordX;}  
	public final int getInnerTopLeftCoordY(){return innerTopLeftCoordY;}  
	public final int getInnerBottomRightCoordX(){return innerBottomRightCoordX;}  
	public final int getInnerBottomRightCoordY(){return innerBottomRightCoordY;}  
	public final int getOuterBottomRightCoordX(){return outerBottomRightCoordX;}  
	public final int getOuterBottomRightCoordY(){return outerBottomRightCoordY;}  
	public final int getInnerMarginsX(){return innerMarginsX;}  
	public final int getInnerMarginsY(){return innerMarginsY;}  
	public final int getInnerMarginsWidth(){return innerMarginsWidth;}  
	public final int getInnerMarginsHeight(){return innerMarginsHeight;}  
	public final int getTailHorizontalInset(){return tailHorizontalInset;}  
	public final int getTailWidth(){return tailWidth;}  
	public final int getTailDescent(){return tailDescent;}  
	public final int getTailHotspotX(){return tailHotspotX;}  
	public final int getTailHotspotY(){return tailHotspotY;}  
	public final int getBackgroundOffsetX(){return backgroundOffsetX;}  
	public final int getBackgroundOffsetY(){return backgroundOffsetY;}  
	public final int getBackgroundTopColor(){return backgroundTopColor;}  
	public final int getBackgroundBottomColor(){return backgroundBottomColor;}  
}
