/*
 * Entity pairing a table name with its version; it has no primary field, and a NULL version reads
 * back as null.
 */
package com.quavemex.miip.table;

import com.quavemex.util.AnnotationColumns;
import com.quavemex.util.AnnotationTables;

/**
 * 同步表的版本
 */
@AnnotationTables
public class TableVersion {

	@AnnotationColumns
	private String tableName;

	@AnnotationColumns
	private Integer tableVersion;

	public Integer getTableVersion() {
		return tableVersion;
	}

}
