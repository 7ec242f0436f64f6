// Replacement for xUtils 2's ViewUtils: fills @ViewInject fields and binds @OnClick methods by view id, via reflection (written from this app's calls).
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		inject(activity, new Finder(activity, null));
	}

	public static void inject(Object handler, View root) {
		inject(handler, new Finder(null, root));
	}

	private static void inject(Object handler, Finder finder) {
		if (handler == null) {
			return;
		}
		// superclasses first, so a subclass's binding of the same id wins
		List<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			chain.add(0, c);
		}
		for (Class<?> c : chain) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject vi = field.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				View view = finder.find(vi.value());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException("cannot inject " + field, e);
				}
			}
			for (Method method : c.getDeclaredMethods()) {
				OnClick oc = method.getAnnotation(OnClick.class);
				if (oc == null) {
					continue;
				}
				method.setAccessible(true);
				for (int id : oc.value()) {
					View view = finder.find(id);
					if (view != null) {
						view.setOnClickListener(new MethodClickListener(handler, method));
					}
				}
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String n = c.getName();
		return n.startsWith("android.") || n.startsWith("androidx.") || n.startsWith("java.")
				|| n.startsWith("javax.") || n.startsWith("dalvik.");
	}

	private static class Finder {
		private final Activity activity;
		private final View root;

		Finder(Activity activity, View root) {
			this.activity = activity;
			this.root = root;
		}

		View find(int id) {
			if (activity != null) {
				return activity.findViewById(id);
			}
			return root == null ? null : root.findViewById(id);
		}
	}

	private static class MethodClickListener implements View.OnClickListener {
		private final Object handler;
		private final Method method;

		MethodClickListener(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			try {
				if (method.getParameterTypes().length == 0) {
					method.invoke(handler);
				} else {
					method.invoke(handler, v);
				}
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
