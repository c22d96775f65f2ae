package com.quavemex.util;

import android.content.Context;
import android.content.Intent;

/**
 * 发送广播
 */
public class BroadCastUtil {

	/**
	 * Sends an Intent that carries only the action, with no extras or target.
	 */
	public static void send(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}
}
