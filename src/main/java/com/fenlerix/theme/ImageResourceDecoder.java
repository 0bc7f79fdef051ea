/*
 * Supplies theme images from the native reader, either as raw bytes held in a size-bounded cache
 * or as freshly decoded Android drawables. getImageBytes goes through the cache and throws when
 * nothing usable comes back. getDrawable reads directly on each call and does not throw on empty
 * or undecodable data; it falls back to a generated placeholder showing the resource name.
 */
package com.fenlerix.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.LruCache;

import java.io.ByteArrayInputStream;

public final class ImageResourceDecoder extends AResourceDecoder {
	private final Context context;
	private final Rect padding = new Rect();
	private final LruCache<String, byte[]> imageCache;
	final String directory;
	
	public ImageResourceDecoder(Context context, String directory, String propertiesName) {
		super(propertiesName);
		this.context = context;
		this.directory = directory;
		// Capacity is in bytes because sizeOf returns the array length, so about 10 MiB
		// (10*1024*1024 = 10485760) of image data is kept before the least recently used entries
		// are evicted.
		imageCache = new LruCache<String, byte[]>(10*1024*1024) {
				@Override
				protected byte[] create(String dir) {
					return readImage(ImageResourceDecoder.this.directory, dir);
				}
				
				@Override
				protected int sizeOf(String key, byte[] value) {
					return value.length;
				}
		};
	}
	
	public static class GetNativeImageException extends RuntimeException {
		GetNativeImageException(String directory, String resource) {
			super(String.format("Failed loading image %s from %s", resource, directory));
		}
	}
	
	public final byte[] getImageBytes(String resource) {
		byte[] image = imageCache.get(resource);
		// A null result from create is not cached and comes back as null, while an empty array is
		// cached; both cases throw here on every request.
		if (image == null || image.length == 0) {
			throw new GetNativeImageException(directory, resource);
		}
		return image;
	}
	
	/**
	 * Synchronized because the shared padding Rect is filled by decodeStream and then copied for
	 * the drawable.
	 */
	public final synchronized Drawable getDrawable(String resource) {
		// Bypasses imageCache, so each drawable costs a native read.
		byte[] imageBytes = readImage(directory, resource);
		ByteArrayInputStream bais = new ByteArrayInputStream(imageBytes);
		if (imageBytes.length > 0) {
			Bitmap bitmap = BitmapFactory.decodeStream(bais, padding, null);
			if (bitmap != null) {
				byte[] chunk = bitmap.getNinePatchChunk();
				if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
					return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(padding), null);
				} else {
					return new BitmapDrawable(context.getResources(), bitmap);
				}
			}
		}

		// Placeholder bitmap showing the resource name
		final Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(30);
		final Rect bounds = new Rect();
		paint.getTextBounds(resource, 0, resource.length(), bounds);

		final Bitmap bitmap = Bitmap.createBitmap(bounds.width()+8, bounds.height()+8, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
	
		// Red marks that the native reader returned no bytes; the other colour marks bytes that
		// BitmapFactory could not decode.
		canvas.drawColor(imageBytes.length == 0 ? Color.RED : 0xfffdf6fa);
		// bounds is measured from the baseline, so top is negative; subtracting left and top and
		// adding 4 puts the text inside the 4-pixel margin left by the +8 sizing.
		canvas.drawText(resource, -bounds.left+4, -bounds.top+4, paint);
	
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
