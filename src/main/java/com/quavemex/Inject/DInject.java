/*
 * Holds one ViewInjectorImpl created by the first Ext.init call; view() returns null until then,
 * and later init calls, with any Application, change nothing.
 */
package com.quavemex.Inject;

import android.app.Application;

import com.quavemex.Inject.biz.ViewInjector;
import com.quavemex.Inject.biz.ViewInjectorImpl;

/**
 * 注入入口，Application启动时调用Ext.init
 */
public final class DInject {

	/**
	 * 视图注入
	 */
	public static ViewInjector view() {
		return Ext.viewInjector;
	}

	public static class Ext {
		private static Application app;
		private static ViewInjector viewInjector;

		/**
		 * 只记住第一次传入的Application
		 */
		public static void init(Application app) {
			if (Ext.app == null) {
				Ext.app = app;
				viewInjector = new ViewInjectorImpl();
			}
		}
	}
}
