/*
 * Entity for a server-assigned key range, startLongKey to endLongKey, with its hostUrl and a
 * usedkey counter; SqliteHelper stores each annotated field as a column.
 */
package com.quavemex.miip.table;

import com.quavemex.util.AnnotationColumns;
import com.quavemex.util.AnnotationTables;

/**
 * 同步主键池：服务器分配的一段主键范围
 */
@AnnotationTables
public class AsynKeyTable {

	/**
	 * Marked primary, so SqliteHelper never writes it; the database assigns it and only reads fill
	 * it.
	 */
	@AnnotationColumns(isPrimary = true)
	private long _id;

	public long get_id() {
		return _id;
	}

	/**
	 * 分配这段主键的服务器地址
	 */
	@AnnotationColumns
	private String hostUrl;

	public void setHostUrl(String hostUrl) {
		this.hostUrl = hostUrl;
	}

	@AnnotationColumns
	private long startLongKey;

	public long getStartLongKey() {
		return startLongKey;
	}

	@AnnotationColumns
	private long endLongKey;

	public long getEndLongKey() {
		return endLongKey;
	}

	/**
	 * 已用到的主键，0为还未使用
	 */
	@AnnotationColumns
	private long usedkey;

	public long getUsedkey() {
		return usedkey;
	}

	public void setUsedkey(long usedkey) {
		this.usedkey = usedkey;
	}

}
