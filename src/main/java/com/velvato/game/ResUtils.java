/*
 * Looks up a drawable's resource id by name in the app's package; an unknown name gives 0.
 */
package com.velvato.game;

import android.content.Context;

public class ResUtils {
	public static int getDrawableResIDByName(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
