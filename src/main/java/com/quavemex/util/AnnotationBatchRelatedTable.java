/*
 * Entity linking a batchId to the name of a related table, with a database-assigned _id of its
 * own.
 */
package com.quavemex.util;

/**
 * 批次关联表：一个批次的主表对象所关联的表
 */
@AnnotationTables
public class AnnotationBatchRelatedTable {

	@AnnotationColumns(isPrimary = true)
	private long _id;

	@AnnotationColumns
	private long batchId;

	public void setBatchId(long batchId) {
		this.batchId = batchId;
	}

	/**
	 * 关联表名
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
