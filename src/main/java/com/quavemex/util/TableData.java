/*
 * Holds one table from a sync response and builds the SQL that writes it. The caller creates it
 * with the column names and the version row, adds each data row with Append, and checks
 * IsNeedUpdate. It then uses either the insert statement with bound values or the update statement
 * with inlined values, both keyed by the first column.
 */
package com.quavemex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步数据中一张表的数据：列名（第一列为主键）、版本行和数据行
 */
public class TableData {

	private Object[] columns;
	private Object[] versions;
	private String tableName;
	private List<Object[]> rows;

	/**
	 * @param row 表名行之后的说明行，写入数据库时不需要
	 * @param count 数据行数
	 * @param columns 列名，第一列为主键
	 * @param versions 版本行，第2个值为新的表版本，"0"表示没有新数据
	 * @param tableName 表名
	 */
	public TableData(Object[] row, int count, Object[] columns, Object[] versions, String tableName) {
		this.columns = columns;
		this.versions = versions;
		this.tableName = tableName;
		// count only sizes the list at the start; Append may still add more or fewer rows.
		this.rows = new ArrayList<Object[]>(count);
	}

	public void Append(Object[] row) {
		rows.add(row);
	}

	public List<Object[]> GetRows() {
		return rows;
	}

	public Object[] Columns() {
		return columns;
	}

	public boolean IsNeedUpdate() {
		// versions[1] is compared as a string, so both the number 0 and the text "0" mean no
		// update.
		return !"0".equals(versions[1].toString());
	}

	public int getTableVersion() {
		return Integer.parseInt(versions[1].toString());
	}

	/**
	 * 每列一个?的插入语句
	 */
	public String getPreStateInsertSql() {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				names.append(",");
				marks.append(",");
			}
			names.append(columns[i]);
			marks.append("?");
		}
		// For columns {areaId, name} and table Area this gives "insert into Area(areaId,name)
		// values(?,?)".
		return "insert into " + tableName + "(" + names + ") values(" + marks + ")";
	}

	/**
	 * 按主键更新一行的语句，值用单引号括起，值中的单引号双写
	 */
	public String getUpdateSignSql(Object[] row) {
		StringBuilder sb = new StringBuilder("update ").append(tableName).append(" set ");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(columns[i]).append("=").append(quote(row[i]));
		}
		// With the same columns and row {1, South's} the result is update Area set
		// areaId='1',name='South''s' where areaId='1'. The row needs at least as many values as
		// there are columns.
		sb.append(" where ").append(columns[0]).append("=").append(quote(row[0]));
		return sb.toString();
	}

	private static String quote(Object value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

}
