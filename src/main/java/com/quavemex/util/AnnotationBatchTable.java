/*
 * Entity for one batch: the HTTP method, a main table's name and the _id of its record there, plus
 * its own database-assigned _id, which get_id returns after a query.
 */
package com.quavemex.util;

/**
 * 批次表：AnnotationUtil每保存一个主表对象记一条批次
 */
@AnnotationTables
public class AnnotationBatchTable {

	@AnnotationColumns(isPrimary = true)
	private long _id;

	public long get_id() {
		return _id;
	}

	@AnnotationColumns
	private String httpMethod;

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	/**
	 * 主表记录的_id
	 */
	@AnnotationColumns
	private long tableId;

	public long getTableId() {
		return tableId;
	}

	public void setTableId(long tableId) {
		this.tableId = tableId;
	}

	/**
	 * 主表名
	 */
	@AnnotationColumns
	private String tableName;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

}
