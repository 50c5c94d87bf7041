/*
 * Resolves a resource id at run time with getIdentifier, from its name and type in the app's own
 * package, and then loads the string, drawable or colour. getIdentifier returns 0 for an unknown
 * name, and the three loaders then throw Resources.NotFoundException.
 */
package com.velrito.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks resources up by name in the application's package.
 */
public class ResLoader {

	public static int getId(Context context, String name, String defType) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	public static String getString(Context context, String name) {
		return context.getString(getId(context, name, "string"));
	}

	public static Drawable getDrawable(Context context, String name) {
		return context.getResources().getDrawable(getId(context, name, "drawable"));
	}

	public static int getColor(Context context, String name) {
		return context.getResources().getColor(getId(context, name, "color"));
	}
}
