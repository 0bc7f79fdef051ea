package com.evriza.capptain.utils;

import android.content.Context;
import android.view.View;

/**
 * Finds the application's resources and views by name, for layouts the application provides.
 */
public final class ResourceHelper {
	private ResourceHelper() {
	}

	/** The id of a resource of the application's package; 0 when there is none. */
	public static int getResourceId(Context context, String name, String type) {
		// Looks in the calling application's package; getIdentifier returns 0 when nothing has
		// that name.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/** The view with the id of that name under view, null when there is none. */
	public static View findView(View view, String name) {
		int id = getResourceId(view.getContext(), name, "id");
		// 0 is never a valid id, so it is checked before findViewById.
		return id == 0 ? null : view.findViewById(id);
	}
}
