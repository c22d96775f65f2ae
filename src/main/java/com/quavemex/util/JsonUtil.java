/*
 * Strings pass through unchanged, so JSON that is already serialized is not quoted again; other
 * objects go through a new Gson.
 */
package com.quavemex.util;

import com.google.gson.Gson;

public class JsonUtil {

	/**
	 * 对象转为json，字符串原样返回
	 */
	public static String convertObjtoJson(Object obj) {
		if (obj instanceof String) {
			return (String) obj;
		}
		return new Gson().toJson(obj);
	}
}
