/*
 * Encodes bytes with Android's Base64 using NO_WRAP, so output has no line breaks.
 */
package com.quavemex.util;

/**
 * Base64编码，结果不换行
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
