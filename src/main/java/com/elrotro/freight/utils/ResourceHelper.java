package com.elrotro.freight.utils;

import android.content.Context;

/**
 * Looks resources up by name, so the library needs no R class of its own.
 */
public class ResourceHelper {

	/**
	 * @param type "layout", "id", "menu", "drawable", ...
	 * @return the id, or 0 when the app has no such resource
	 */
	public static int resourceIdByName(Context context, String type, String name) {
		// getIdentifier gives 0 rather than throwing for an unknown name, so callers must check
		// for 0.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
