/*
 * Both entry points catch every failure and return null, and both build each object through fill,
 * so the same field rules hold for single objects and arrays.
 */
package com.dy.game.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * Maps JSON objects onto the public fields of the entity classes: a key fills the field of the
 * same name, converted to the field's type. Bad JSON gives null.
 */
public class JsonUtil {

	public static Object parseJson2ObjectNoShotName(Class<?> clazz, String json) {
		try {
			return fill(clazz, new JSONObject(json));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object[] parseJson2ArrayNoShotName(Class<?> clazz, String json) {
		try {
			JSONArray ja = new JSONArray(json);
			// An array of clazz itself rather than Object, so callers can cast it to the entity's
			// array type.
			Object[] objs = (Object[]) Array.newInstance(clazz, ja.length());
			for (int i = 0; i < ja.length(); i++) {
				objs[i] = fill(clazz, ja.getJSONObject(i));
			}
			return objs;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Object fill(Class<?> clazz, JSONObject jo) throws Exception {
		// Needs a public no-argument constructor; fields missing from the JSON keep their declared
		// defaults.
		Object obj = clazz.newInstance();
		// Public fields only, inherited ones included.
		for (Field f : clazz.getFields()) {
			String name = f.getName();
			Class<?> type = f.getType();
			// A null for a primitive field is skipped, because a primitive cannot hold null.
			if (!jo.has(name) || (jo.isNull(name) && type.isPrimitive())) {
				continue;
			}
			// A value that can't be converted to the field's type throws, making the whole parse
			// return null; fields of unlisted types keep their defaults.
			if (jo.isNull(name)) {
				f.set(obj, null);
			} else if (type == int.class) {
				f.setInt(obj, jo.getInt(name));
			} else if (type == long.class) {
				f.setLong(obj, jo.getLong(name));
			} else if (type == float.class) {
				f.setFloat(obj, (float) jo.getDouble(name));
			} else if (type == boolean.class) {
				f.setBoolean(obj, jo.getBoolean(name));
			} else if (type == String.class) {
				f.set(obj, jo.getString(name));
			}
		}
		return obj;
	}
}
