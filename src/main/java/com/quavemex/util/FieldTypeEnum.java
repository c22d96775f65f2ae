/*
 * Enum with the single constant NOTNULL for a column constraint.
 */
package com.quavemex.util;

/**
 * 数据库表字段的约束类型
 */
public enum FieldTypeEnum {
	NOTNULL
}
