package com.vellavex.maplib.annotation;

import com.vellavex.maplib.resource.Bitmap;
import com.vellavex.maplib.resource.BitmapRegion;
import com.vellavex.maplib.util.FormattedText;

/**
  * Layout of a popup: main and sub text, optional images for those texts, left and right
  * accessories, and touch listeners for the display and the accessories.
  */
public final class PopupLayout {
  /**
    * No size restriction.
    *
    * @see #setSizeRestrictMode
    */
  public static final int SIZE_RESTRICT_NONE = 0;
  /**
    * Restrict the size for the current orientation.
    *
    * @see #setSizeRestrictMode
    */
  public static final int SIZE_RESTRICT_CURRENT_ORIENTATION = 1;
  /**
    * Restrict the size for any orientation.  This is the default size restrict mode.
    *
    * @see #setSizeRestrictMode
    */
  public static final int SIZE_RESTRICT_ANY_ORIENTATION = 2;
  /**
    * Restrict the size to the custom maximum size.
    *
    * @see #setSizeRestrictMode
    * @see #setCustomMaxSize
    */
  public static final int SIZE_RESTRICT_CUSTOM = 3;

  /** Best frame mode.  This is the default frame mode. */
  public static final int FRAME_MODE_BEST = 0;
  /** Centered frame mode. */
  public static final int FRAME_MODE_CENTER = 1;

  /** Vertically align the text to the top. */
  public static final int VALIGN_TOP = 0;
  /** Vertically align the text to the middle.  This is the default text alignment mode. */
  public static final int VALIGN_MIDDLE = 1;
  /** Vertically align the text to the bottom. */
  public static final int VALIGN_BOTTOM = 2;

  private FormattedText mainText;
  private FormattedText subText;
  private BitmapRegion mainTextImage;
  private BitmapRegion subTextImage;
  private BitmapRegion leftAccessory;
  private BitmapRegion rightAccessory;
  private Annotation.TouchListener displayTouchListener;
  private Annotation.TouchListener leftAccessoryTouchListener;
  private Annotation.TouchListener rightAccessoryTouchListener;
  private int sizeRestrictMode;
  private int frameMode;
  private int textVerticalAlignment;
  private int customMaxSizeX;
  private int customMaxSizeY;

  /** Create a popup layout with no text or image. */
  public PopupLayout() {
    // The casts choose the FormattedText overload; a bare null pair would be ambiguous between the
    // String and FormattedText constructors.
    this((FormattedText) null, (FormattedText) null);
  }

  /**
    * Create a layout with only main text.
    *
    * @param text the main text, or {@code null} for none.
    */
  public PopupLayout(String text) {
    // A null string stays null here, so the layout has no main text rather than an empty one.
    this(formattedOrNull(text), null);
  }

  /**
    * Create a layout with main text and sub text.
    *
    * @param mainText the main text, or {@code null} for none.
    * @param subText the sub text, or {@code null} for none.
    */
  public PopupLayout(String mainText, String subText) {
    this(formattedOrNull(mainText), formattedOrNull(subText));
  }

  /**
    * Create a layout with only main text based on a {@link FormattedText} object.
    *
    * @param text the main text including its format options.
    */
  public PopupLayout(FormattedText text) {
    this(text, null);
  }

  /**
    * Create a layout with main text and sub text based on {@link FormattedText} objects.
    *
    * @param mainText the main text including its format options.
    * @param subText the sub text including its format options.
    */
  public PopupLayout(FormattedText mainText, FormattedText subText) {
    // Every constructor ends here, so the defaults below apply to all of them: any-orientation
    // restriction, best frame mode and middle alignment.
    this.mainText = mainText;
    this.subText = subText;
    // The custom maximum size is left at zero on both axes until setCustomMaxSize is called.
    this.sizeRestrictMode = SIZE_RESTRICT_ANY_ORIENTATION;
    this.frameMode = FRAME_MODE_BEST;
    this.textVerticalAlignment = VALIGN_MIDDLE;
  }

  /**
    * Set the main text.
    *
    * @param text the new main text, or {@code null} for none.
    * @see #setSubText
    */
  public final void setMainText(String text) {
    this.mainText = formattedOrNull(text);
  }

  /**
    * Set the formatted main text.
    *
    * @param mainText the main text including its format options, or {@code null} for none.
    * @see #setSubText
    */
  public final void setMainText(FormattedText mainText) {
    this.mainText = mainText;
  }

  /**
    * Set the sub text.
    *
    * @param text the new sub text, or {@code null} for none.
    * @see #setMainText
    */
  public final void setSubText(String text) {
    this.subText = formattedOrNull(text);
  }

  /**
    * Set the formatted sub text.
    *
    * @param subText the sub text including its format options, or {@code null} for none.
    * @see #setMainText
    */
  public final void setSubText(FormattedText subText) {
    this.subText = subText;
  }

  /**
    * Set the main text image to the whole of the given bitmap.
    *
    * @param bitmap bitmap resource containing the image
    * @see #getMainTextImage
    */
  public final void setMainTextImage(Bitmap bitmap) {
    // Each call replaces any earlier main text image; the region covers the whole bitmap.
    this.mainTextImage = new BitmapRegion(bitmap);
  }

  /**
    * Set the main text image to a region of the given bitmap.
    *
    * @param bitmap bitmap resource containing the image
    * @param x x of the region of the bitmap resource to use.
    * @param y y of the region of the bitmap resource to use.
    * @param width width of the region
    * @param height height of the region
    * @see #getMainTextImage
    */
  public final void setMainTextImage(Bitmap bitmap, int x, int y, int width, int height) {
    // The region values are stored as given; no range check happens in this class.
    this.mainTextImage = new BitmapRegion(bitmap, x, y, width, height);
  }

  /**
    * Set the main text image.
    *
    * @param mainTextImage the bitmap region to use, or {@code null} for none.
    * @see #getMainTextImage
    */
  public final void setMainTextImage(BitmapRegion mainTextImage) {
    // Passing null clears the image, which the getter then reports as null.
    this.mainTextImage = mainTextImage;
  }

  /**
    * Set the sub text image to the whole of the given bitmap.
    *
    * @param bitmap bitmap resource containing the image
    * @see #getSubTextImage
    */
  public final void setSubTextImage(Bitmap bitmap) {
    this.subTextImage = new BitmapRegion(bitmap);
  }

  /**
    * Set the sub text image to a region of the given bitmap.
    *
    * @param bitmap bitmap resource containing the image
    * @param x x of the region of the bitmap resource to use.
    * @param y y of the region of the bitmap resource to use.
    * @param width width of the region
    * @param height height of the region
    * @see #getSubTextImage
    */
  public final void setSubTextImage(Bitmap bitmap, int x, int y, int width, int height) {
    this.subTextImage = new BitmapRegion(bitmap, x, y, width, height);
  }

  /**
    * Set the sub text image.
    *
    * @param subTextImage the bitmap region to use, or {@code null} for none.
    * @see #getSubTextImage
    */
  public final void setSubTextImage(BitmapRegion subTextImage) {
    this.subTextImage = subTextImage;
  }

  /**
    * Set the left accessory to the whole of the given bitmap.
    *
    * @param bitmap bitmap resource containing the image
    * @see #getLeftAccessory
    */
  public final void setLeftAccessory(Bitmap bitmap) {
    // Only one left accessory is kept; a later call of any overload overwrites it.
    this.leftAccessory = new BitmapRegion(bitmap);
  }

  /**
    * Set the left accessory to a region of the given bitmap.
    *
    * @param bitmap bitmap resource containing the image
    * @param x x of the region of the bitmap resource to use.
    * @param y y of the region of the bitmap resource to use.
    * @param width width of the region
    * @param height height of the region
    * @see #getLeftAccessory
    */
  public final void setLeftAccessory(Bitmap bitmap, int x, int y, int width, int height) {
    this.leftAccessory = new BitmapRegion(bitmap, x, y, width, height);
  }

  /**
    * Set the left accessory.
    *
    * @param leftAccessory the bitmap region to use, or {@code null} for none.
    * @see #getLeftAccessory
    */
  public final void setLeftAccessory(BitmapRegion leftAccessory) {
    this.leftAccessory = leftAccessory;
  }

  /**
    * Set the right accessory to the whole of the given bitmap.
    *
    * @param bitmap bitmap resource containing the image
    * @see #getRightAccessory
    */
  public final void setRightAccessory(Bitmap bitmap) {
    this.rightAccessory = new BitmapRegion(bitmap);
  }

  /**
    * Set the right accessory to a region of the given bitmap.
    *
    * @param bitmap bitmap resource containing the image
    * @param x x of the region of the bitmap resource to use.
    * @param y y of the region of the bitmap resource to use.
    * @param width width of the region
    * @param height height of the region
    * @see #getRightAccessory
    */
  public final void setRightAccessory(Bitmap bitmap, int x, int y, int width, int height) {
    this.rightAccessory = new BitmapRegion(bitmap, x, y, width, height);
  }

  /**
    * Set the right accessory.
    *
    * @param rightAccessory the bitmap region to use, or {@code null} for none.
    * @see #getRightAccessory
    */
  public final void setRightAccessory(BitmapRegion rightAccessory) {
    this.rightAccessory = rightAccessory;
  }

  /** Set the touch listener for the display of popups that use this layout. */
  public final void setDisplayTouchListener(Annotation.TouchListener listener) {
    // The layout only holds the listener; a null argument leaves no display listener.
    this.displayTouchListener = listener;
  }

  /** Set the touch listener for the left accessory of popups that use this layout. */
  public final void setLeftAccessoryTouchListener(Annotation.TouchListener listener) {
    this.leftAccessoryTouchListener = listener;
  }

  /** Set the touch listener for the right accessory of popups that use this layout. */
  public final void setRightAccessoryTouchListener(Annotation.TouchListener listener) {
    this.rightAccessoryTouchListener = listener;
  }

  /** @see #SIZE_RESTRICT_NONE */
  public final void setSizeRestrictMode(int mode) {
    // The value is stored unchecked, so a mode outside the SIZE_RESTRICT constants is kept as
    // given.
    this.sizeRestrictMode = mode;
  }

  /** @see #FRAME_MODE_BEST */
  public final void setFrameMode(int mode) {
    // Stored unchecked; only FRAME_MODE_BEST and FRAME_MODE_CENTER are defined.
    this.frameMode = mode;
  }

  /** @see #VALIGN_TOP */
  public final void setTextVerticalAlignment(int alignment) {
    // Stored unchecked; VALIGN_TOP, VALIGN_MIDDLE and VALIGN_BOTTOM are the defined values.
    this.textVerticalAlignment = alignment;
  }

  /**
    * Set the custom maximum size for restrict mode
    * {@link #SIZE_RESTRICT_CUSTOM}.
    */
  public final void setCustomMaxSize(int x, int y) {
    // Both axes are kept whatever the current restrict mode is; they only matter under
    // SIZE_RESTRICT_CUSTOM.
    this.customMaxSizeX = x;
    this.customMaxSizeY = y;
  }

  /** Returns the main text, which might be {@code null}. */
  public final FormattedText getMainText() {
    // The stored object itself is returned, so changes to it alter this layout's text.
    return mainText;
  }

  /** Returns the sub text, which might be {@code null}. */
  public final FormattedText getSubText() {
    return subText;
  }

  /** Returns the main text image which might be {@code null} if it was not set. */
  public final BitmapRegion getMainTextImage() {
    return mainTextImage;
  }

  /** Returns the sub text image which might be {@code null} if it was not set. */
  public final BitmapRegion getSubTextImage() {
    return subTextImage;
  }

  /** Returns the left accessory which might be {@code null} if it was not set. */
  public final BitmapRegion getLeftAccessory() {
    return leftAccessory;
  }

  /** Returns the right accessory which might be {@code null} if it was not set. */
  public final BitmapRegion getRightAccessory() {
    return rightAccessory;
  }

  /** Returns the display touch listener for popups that use this layout. */
  public final Annotation.TouchListener getDisplayTouchListener() {
    return this.displayTouchListener;
  }

  /** Returns the left accessory touch listener for popups that use this layout. */
  public final Annotation.TouchListener getLeftAccessoryTouchListener() {
    return this.leftAccessoryTouchListener;
  }

  /** Returns the right accessory touch listener for popups that use this layout. */
  public final Annotation.TouchListener getRightAccessoryTouchListener() {
    return this.rightAccessoryTouchListener;
  }

  /** @see #SIZE_RESTRICT_NONE */
  public final int getSizeRestrictMode() { return sizeRestrictMode; }

  /** @see #FRAME_MODE_BEST */
  public final int getFrameMode() { return frameMode; }

  /** @see #VALIGN_TOP */
  public final int getTextVerticalAlignment() { return textVerticalAlignment; }

  /**
    * Get the custom max width used in restrict mode
    * {@link #SIZE_RESTRICT_CUSTOM}.
    */
  public final int getCustomMaxSizeX() { return customMaxSizeX; }

  /**
    * Get the custom max height used in restrict mode
    * {@link #SIZE_RESTRICT_CUSTOM}.
    */
  public final int getCustomMaxSizeY() { return customMaxSizeY; }

  // Wraps a string in a FormattedText, keeping null as null.
  private static FormattedText formattedOrNull(String str) {
    // Each call makes a new FormattedText with default style, so a style set on an earlier text is
    // not carried over.
    return str != null ? new FormattedText(str) : null;
  }
}
