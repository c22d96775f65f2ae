/*
 * Mutable holder whose two public string fields stay null until assigned.
 */
package com.quavemex.miip.entity;

/**
 * 保存表名和主键
 */
public class TableNameAndKey {
    public String tableName;
    public String key;
}
