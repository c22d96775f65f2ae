/*
 * Entity whose only column is the database-assigned primary key _id.
 */
package com.quavemex.miip.table;

import com.quavemex.util.AnnotationColumns;
import com.quavemex.util.AnnotationTables;

/**
 * 索引表
 */
@AnnotationTables
public class IndexTable {

	@AnnotationColumns(isPrimary = true)
	private long _id;

}
