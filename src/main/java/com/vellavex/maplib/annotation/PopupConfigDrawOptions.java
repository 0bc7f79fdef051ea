package com.vellavex.maplib.annotation;

/**
 * Draw style properties for popups, applied through
 * {@link Popup#configurePopupsWithDrawOptions(com.vellavex.maplib.MapViewSurface, PopupConfigDrawOptions)}.
 * @see Popup
 */
public final class PopupConfigDrawOptions {
	
	/** The top color of the popup background. */
	private int backgroundTopColor = 0xFFFFFFFF;
	/** The bottom color of the popup background. */
	private int backgroundBottomColor = 0xFFFFFFFF;
	/**
	 * Defaults are an opaque black outline and black shadow at 0x7F, about half alpha.
	 */
	private int outlineColor = 0xFF000000;
	private int shadowColor = 0x7F000000;
	/**
	 * With a zero offset and zero blur, the shadow sits directly under the popup.
	 */
	private int shadowOffsetX = 0;
	private int shadowOffsetY = 0;
	private int shadowBlurRadius = 0;
	/**
	 * A border 2 thick with corner radius 8, and a tail 12 wide by 16 high, by default.
	 */
	private int outlineThickness = 2;
	private int cornerRadius = 8;
	private int tailWidth = 12;
	private int tailHeight = 16;
	
	/**
	 * Set the top color of the popup background.
	 */
	public final void setBackgroundTopColor(int top_color) {this.backgroundTopColor = top_color;}
	
	/**
	 * Set the bottom color of the popup background.
	 */
	public final void setBackgroundBottomColor(int bottom_color) {this.backgroundBottomColor = bottom_color;}
	
	/**
	 * Colors are ARGB ints and are stored without validation.
	 */
	public final void setOutlineColor(int outline_color) {this.outlineColor = outline_color;}
	public final void setShadowColor(int shadow_color) {this.shadowColor = shadow_color;}
	/** Horizontal offset of the shadow to apply to the popup */
	public final void setShadowOffsetX(int shadow_offset_x) {this.shadowOffsetX = shadow_offset_x;}
	/** Vertical offset of the shadow to apply to the popup */
	public final void setShadowOffsetY(int shadow_offset_y) {this.shadowOffsetY = shadow_offset_y;}
	/** Blur radius of the shadow to apply to the popup */
	public final void setShadowBlurRadius(int shadow_blur_radius) {this.shadowBlurRadius = shadow_blur_radius;}
	/** Line thickness of the popup border */
	public final void setOutlineThickness(int outline_thickness) {this.outlineThickness = outline_thickness;}
	/** The corner radius to give the popup border. */
	public final void setCornerRadius(int corner_radius) {this.cornerRadius = corner_radius;}
	/** The tail width of the popup */
	public final void setTailWidth(int tail_width) {this.tailWidth = tail_width;}
	/** The tail height of the popup */
	public final void setTailHeight(int tail_height) {this.tailHeight = tail_height;}
	
//GETTER
	public final int getBackgroundTopColor() {return backgroundTopColor;}
	/**
	 * The getters expose the configuration as read through configurePopupsWithDrawOptions.
	 */
	public final int getBackgroundBottomColor() {return backgroundBottomColor;}
	public final int getOutlineColor() {return outlineColor;}
	public final int getShadowColor() {return shadowColor;}
	public final int getShadowOffsetX() {return shadowOffsetX;}
	public final int getShadowOffsetY() {return shadowOffsetY;}
	public final int getShadowBlurRadius() {return shadowBlurRadius;}
	public final int getOutlineThickness() {return outlineThickness;}
	public final int getCornerRadius() {return cornerRadius;}
	public final int getTailWidth() {return tailWidth;}
	public final int getTailHeight() {return tailHeight;}
}
