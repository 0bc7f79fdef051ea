package com.vellavex.maplib.resource;

/**
  * A rectangle of a {@link Bitmap} resource, handed to the native side inside a popup layout.
  * A width and height of zero stand for the whole bitmap.
  */
public final class BitmapRegion {
  private final Bitmap bitmap;
  private final int x;
  private final int y;
  private final int width;
  private final int height;

  /**
    * The whole bitmap.
    *
    * @param bitmap bitmap resource containing the image
    */
  public BitmapRegion(Bitmap bitmap) {
    // All zeros is the whole-bitmap marker, so a real region needs a nonzero width and height.
    this(bitmap, 0, 0, 0, 0);
  }

  /**
    * A region of the bitmap.
    *
    * @param bitmap bitmap resource containing the image
    * @param x x of the region
    * @param y y of the region
    * @param width width of the region
    * @param height height of the region
    */
  public BitmapRegion(Bitmap bitmap, int x, int y, int width, int height) {
    // Values are stored as given, with no check for negative sizes or a region outside the bitmap.
    this.bitmap = bitmap;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
