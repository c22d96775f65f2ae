/*
 * Declares inject overloads for an activity, a view, a handler with a view, and a handler with an
 * inflater and container that returns a View.
 */
package com.quavemex.Inject.biz;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 视图注入
 *
 */
public interface ViewInjector {

	void inject(Activity activity);

	void inject(View view);

	void inject(Object handler, View view);

	View inject(Object handler, LayoutInflater inflater, ViewGroup container);
}
