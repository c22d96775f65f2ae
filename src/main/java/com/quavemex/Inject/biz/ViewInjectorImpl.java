/*
 * Sets an activity's or handler's layout from @ContentView and fills @ViewInject fields with views
 * found by id, using reflection. Each inject variant picks a root view and hands it to
 * injectObject, which walks the handler's class chain and resolves each annotated field through
 * findView. Both class walks stop at the first class whose name starts with android. or java., so
 * framework superclasses such as Activity are never scanned.
 */
package com.quavemex.Inject.biz;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavemex.Inject.annotation.ContentView;
import com.quavemex.Inject.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * 根据@ContentView设置布局，根据@ViewInject给字段赋值
 */
public class ViewInjectorImpl implements ViewInjector {

	@Override
	public void inject(Activity activity) {
		ContentView contentView = findContentView(activity.getClass());
		if (contentView != null) {
			// The layout is set before injection so the decor view already holds the views the
			// fields look up.
			activity.setContentView(contentView.value());
		}
		injectObject(activity, activity.getWindow().getDecorView());
	}

	@Override
	public void inject(View view) {
		injectObject(view, view);
	}

	@Override
	public void inject(Object handler, View view) {
		injectObject(handler, view);
	}

	@Override
	public View inject(Object handler, LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false, so the returned view is not yet in container and the caller adds
		// it.
		View view = inflater.inflate(findContentView(handler.getClass()).value(), container, false);
		injectObject(handler, view);
		return view;
	}

	/**
	 * 在类和父类上找@ContentView
	 */
	private static ContentView findContentView(Class<?> clazz) {
		// Subclasses are checked first, so a subclass's @ContentView wins over a parent's.
		for (; clazz != null && !isFrameworkClass(clazz); clazz = clazz.getSuperclass()) {
			ContentView contentView = clazz.getAnnotation(ContentView.class);
			if (contentView != null) {
				return contentView;
			}
		}
		return null;
	}

	/**
	 * 给handler和它父类中带@ViewInject的字段赋值，在root下查找
	 */
	private static void injectObject(Object handler, View root) {
		for (Class<?> clazz = handler.getClass(); clazz != null && !isFrameworkClass(clazz); clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				ViewInfo info = new ViewInfo();
				info.value = viewInject.value();
				info.parentId = viewInject.parentId();
				try {
					field.setAccessible(true);
					// A field whose view is not found under the root is set to null.
					field.set(handler, findView(root, info));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * 有parentId时先找到父视图，再在父视图下找
	 */
	private static View findView(View root, ViewInfo info) {
		View parent = root;
		if (info.parentId > 0) {
			View pView = root.findViewById(info.parentId);
			// If the parent id is not found, the search falls back to the whole root.
			if (pView != null) {
				parent = pView;
			}
		}
		return parent.findViewById(info.value);
	}

	private static boolean isFrameworkClass(Class<?> clazz) {
		String name = clazz.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}
}
