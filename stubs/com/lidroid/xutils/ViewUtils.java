// Stand-in for xUtils' view injection: fills @ViewInject fields and wires @OnClick/@OnFocusChange methods by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {
	private ViewUtils() {}

	private interface Finder { View find(int id); }

	public static void inject(final Activity activity) {
		inject(activity, Activity.class, new Finder() {
			@Override public View find(int id) { return activity.findViewById(id); }
		});
	}

	public static void inject(final View view) {
		inject(view, View.class, new Finder() {
			@Override public View find(int id) { return view.findViewById(id); }
		});
	}

	// Classes from the concrete one up to (excluding) stop; framework classes never carry these annotations.
	private static void inject(Object target, Class<?> stop, Finder finder) {
		List<Class<?>> chain = new ArrayList<Class<?>>();
		// xUtils 2 reads only the declared members of the concrete class. This stub also walks the
		// superclasses, stopping at the first android, java or javax class.
		for (Class<?> c = target.getClass(); c != null && c != stop && c != Object.class; c = c.getSuperclass()) {
			String n = c.getName();
			if (n.startsWith("android.") || n.startsWith("java.") || n.startsWith("javax.")) break;
			chain.add(c);
		}
		// Superclasses first, so a subclass's binding of the same id wins.
		for (int i = chain.size() - 1; i >= 0; i--) {
			Class<?> c = chain.get(i);
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) continue;
				View v = finder.find(vi.value());
				f.setAccessible(true);
				try {
					// Here a missing view is stored as null and a type mismatch throws. xUtils
					// skips a null view and logs injection failures instead of throwing.
					f.set(target, v);
				} catch (IllegalAccessException e) {
					throw new RuntimeException("cannot set " + f, e);
				} catch (IllegalArgumentException e) {
					throw new IllegalStateException("view 0x" + Integer.toHexString(vi.value()) + " (" + (v == null ? "null" : v.getClass().getName()) + ") does not fit " + f, e);
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				OnClick oc = m.getAnnotation(OnClick.class);
				OnFocusChange of = m.getAnnotation(OnFocusChange.class);
				if (oc == null && of == null) continue;
				m.setAccessible(true);
				final Object t = target;
				if (oc != null) {
					checkParams(m, false);
					View.OnClickListener l = new View.OnClickListener() {
						@Override public void onClick(View v) { call(m, t, v); }
					};
					for (int id : oc.value()) {
						View v = finder.find(id);
						if (v != null) v.setOnClickListener(l);
					}
				}
				if (of != null) {
					checkParams(m, true);
					View.OnFocusChangeListener l = new View.OnFocusChangeListener() {
						@Override public void onFocusChange(View v, boolean hasFocus) { call(m, t, v, hasFocus); }
					};
					for (int id : of.value()) {
						View v = finder.find(id);
						if (v != null) v.setOnFocusChangeListener(l);
					}
				}
			}
		}
	}

	private static void checkParams(Method m, boolean focus) {
		Class<?>[] p = m.getParameterTypes();
		boolean ok = p.length == (focus ? 2 : 1) && (View.class.isAssignableFrom(p[0]) || p[0].isAssignableFrom(View.class))
				&& (!focus || p[1] == boolean.class);
		if (!ok) throw new IllegalStateException(m + " must take " + (focus ? "(View, boolean)" : "(View)"));
	}

	private static void call(Method m, Object target, Object... args) {
		try {
			m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable c = e.getCause();
			if (c instanceof RuntimeException) throw (RuntimeException) c;
			if (c instanceof Error) throw (Error) c;
			throw new RuntimeException(c);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
