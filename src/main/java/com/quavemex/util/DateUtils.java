package com.quavemex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Returns today's date in the default time zone as eight digits: year, month, day.
 */
public class DateUtils {

	/**
	 * 当前日期，格式yyyyMMdd，可以当作整数比较
	 */
	public static String getDateforint() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(new Date());
	}
}
