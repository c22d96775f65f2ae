/*
 * Extends ComExchange and passes the SQLite helper and context straight to its constructor, so
 * every network, cookie and table method comes from the parent class.
 */
package com.velmevex.ggw.utils.exchange;

import android.content.Context;

import com.quavemex.miip.datamanager.SqliteHelper;

/**
 * 实现位于客户端代码数据库操作
 * */
public class CustomerExchange extends ComExchange {
	public CustomerExchange(SqliteHelper sqliteHelper, Context context) {
		super(sqliteHelper, context);
	}

	public int setAddCaseInformation(String caseNameStr, String caseDeadtimeStr,
			String caseReporttypeStr, String caseAddressStr, String caseContentStr) {
		return 0;
	}
}
