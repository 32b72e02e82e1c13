/*
 * Resolves resource names to ids in the calling context's package through Resources.getIdentifier,
 * remembering each answer in a static map per resource type so later lookups of the same name skip
 * the search. Every getter follows the same read, resolve, store, return sequence.
 */
package com.lorrirex.widget.util;

import android.content.Context;

import java.util.HashMap;

public class ResourcesUtil {
	/**
	 * Raw maps from name to Integer id, one per type, filled lazily and never cleared; keys are
	 * bare names, so the package of the first context that asks fixes the cached id for all later
	 * callers.
	 */
	private static HashMap mMapLayout = new HashMap();
	private static HashMap mMapString = new HashMap();
	private static HashMap mMapDrawable = new HashMap();
	private static HashMap mMapStyle = new HashMap();
	private static HashMap mMapId = new HashMap();
	private static HashMap mMapColor = new HashMap();
	private static HashMap mMapDimen = new HashMap();
	private static HashMap mMapIntegerArray = new HashMap();
	private static HashMap mMapStringArray = new HashMap();
	private static HashMap mMapXml = new HashMap();
	private static HashMap mMapRaw = new HashMap();
	private static HashMap mMapMenu = new HashMap();

	
	public static int getColorId(Context context, String name) {
		Integer id = (Integer) mMapColor.get(name);
		if (id == null) {
			// getIdentifier returns 0 when no color of that name exists; that 0 is cached like any
			// id, so a missing name is never looked up again and callers must treat 0 as not
			// found.
			id = Integer.valueOf(context.getResources().getIdentifier(name,
					"color", context.getPackageName()));
			mMapColor.put(name, id);
		}
		// Unboxes the stored Integer; the map never holds null values, because Integer.valueOf
		// always returns an object before the put.
		return id;
	}

	public static int getDimenId(Context context, String name) {
		Integer id = (Integer) mMapDimen.get(name);
		if (id == null) {
			id = Integer.valueOf(context.getResources().getIdentifier(name,
					"dimen", context.getPackageName()));
			mMapDimen.put(name, id);
		}
		return id;
	}

	public static int getDrawableId(Context context, String name) {
		Integer id = (Integer) mMapDrawable.get(name);
		if (id == null) {
			id = Integer.valueOf(context.getResources().getIdentifier(name,
					"drawable", context.getPackageName()));
			mMapDrawable.put(name, id);
		}
		return id;
	}

	public static int getId(Context context, String name) {
		Integer id = (Integer) mMapId.get(name);
		if (id == null) {
			id = Integer.valueOf(context.getResources().getIdentifier(name,
					"id", context.getPackageName()));
			mMapId.put(name, id);
		}
		return id;
	}

	/**
	 * Looks up type array, the same as getStringArrayId, but keeps its own cache, so one name
	 * resolves to the same id in both yet is stored twice.
	 */
	public static int getIntegerArrayId(Context context, String name) {
		Integer id = (Integer) mMapIntegerArray.get(name);
		if (id == null) {
			id = Integer.valueOf(context.getResources().getIdentifier(name,
					"array", context.getPackageName()));
			mMapIntegerArray.put(name, id);
		}
		return id;
	}

	/**
	 * For example, getLayoutId(ctx, "main") looks up layout main in ctx's package once and returns
	 * the stored id on every later call.
	 */
	public static int getLayoutId(Context context, String name) {
		Integer id = (Integer) mMapLayout.get(name);
		if (id == null) {
			id = Integer.valueOf(context.getResources().getIdentifier(name,
					"layout", context.getPackageName()));
			mMapLayout.put(name, id);
		}
		return id;
	}

	public static int getMenuId(Context context, String name) {
		Integer id = (Integer) mMapMenu.get(name);
		if (id == null) {
			id = Integer.valueOf(context.getResources().getIdentifier(name,
					"menu", context.getPackageName()));
			mMapMenu.put(name, id);
		}
		return id;
	}

	public static int getRawId(Context context, String name) {
		Integer id = (Integer) mMapRaw.get(name);
		if (id == null) {
			id = Integer.valueOf(context.getResources().getIdentifier(name,
					"raw", context.getPackageName()));
			mMapRaw.put(name, id);
		}
		return id;
	}

	public static int getStringArrayId(Context context, String name) {
		Integer id = (Integer) mMapStringArray.get(name);
		if (id == null) {
			id = Integer.valueOf(context.getResources().getIdentifier(name,
					"array", context.getPackageName()));
			mMapStringArray.put(name, id);
		}
		return id;
	}

	public static int getStringId(Context context, String name) {
		Integer id = (Integer) mMapString.get(name);
		if (id == null) {
			id = Integer.valueOf(context.getResources().getIdentifier(name,
					"string", context.getPackageName()));
			mMapString.put(name, id);
		}
		return id;
	}

	public static int getStyleId(Context context, String name) {
		Integer id = (Integer) mMapStyle.get(name);
		if (id == null) {
			id = Integer.valueOf(context.getResources().getIdentifier(name,
					"style", context.getPackageName()));
			mMapStyle.put(name, id);
		}
		return id;
	}

	public static int getXmlId(Context context, String name) {
		Integer id = (Integer) mMapXml.get(name);
		if (id == null) {
			id = Integer.valueOf(context.getResources().getIdentifier(name,
					"xml", context.getPackageName()));
			mMapXml.put(name, id);
		}
		return id;
	}
}
