/*
 * Maps a channel type to an exchange implementation; type 1 gives the shared JsonHttpExchange
 * singleton, and mApp is not read.
 */
package com.velmevex.ggw.utils.exchange.factory;

import android.content.Context;

/**
 * 通信方式工厂类
 */

public class ControlExchangeFactory {

	private static ControlExchangeInterface instance = null;

	/**
	 * 获取实例
	 * 
	 * @param type
	 *            通信方式类型，1=json加密
	 * @return
	 */
	public static ControlExchangeInterface getFactory(int type,
			Context mApp) {
		// Any other type returns the instance kept from an earlier call, or null if there was
		// none.
		switch (type) {
		case 1:
			instance = JsonHttpExchange.getInstance();
			break;

		}
		return instance;
	}
}
