/*
 * Reads the running app's version name, version code and package name, fetching its own
 * PackageInfo again on each call.
 */
package com.quavemex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 当前应用的包信息
 */
public class PackageManagerInfo {

	/**
	 * 版本名称
	 */
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	/**
	 * 版本号
	 */
	public static int getPackageVersion(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * 包名
	 */
	public static String getPackagename(Context context) {
		return context.getPackageName();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks for no extra sections; versionName and versionCode are part of the
			// basic record.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// 查询的是自己的包，不会找不到
			throw new RuntimeException(e);
		}
	}
}
