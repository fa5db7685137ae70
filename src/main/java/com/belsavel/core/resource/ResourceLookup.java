/*
 * Stores the application context once in init and looks up "id" resources by name; init must run
 * before getId.
 */
package com.belsavel.core.resource;

import android.content.Context;

/**
 * Finds id resources of the application by their names.
 */
public final class ResourceLookup {

	private static Context context;

	public static void init(final Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static int getId(final String name) {
		// getIdentifier returns 0 when no id has that name.
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
