/*
 * An OverSpeedController built from a Context, with nothing added to it.
 */
package com.lordevia.android;

import android.content.Context;

public final class ContextHelper extends OverSpeedController {
	public ContextHelper(Context context) {
		super(context);
	}
}
