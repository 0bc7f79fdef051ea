/*
 * Declares a callback returning an int for a width and a rectangle.
 */
package com.rennorex.android.layout;

import android.graphics.RectF;

interface MeasureCallback {
	
	public abstract int measure(int width, RectF rectf);
}
