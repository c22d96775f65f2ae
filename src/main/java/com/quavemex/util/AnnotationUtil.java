/*
 * Stores an annotated entity and its related objects in SQLite through SqliteHelper, and reads or
 * deletes them again by a batch id. insertObjToSql scans the entity's fields for
 * AnnotationOnetoOne and AnnotationOnetoMany, parks the related values in oneMap and manyMap and
 * their table names in batchRelatedTableName. insertSql then writes the main row, the related rows
 * tagged with refTableId and refTableName, one AnnotationBatchTable row, and one
 * AnnotationBatchRelatedTable row per related table. sqlToObj and deleteDBTable start from that
 * batch row and find related rows by the same two tag columns.
 */
package com.quavemex.util;

import com.quavemex.miip.datamanager.SqliteHelper;
import com.quavemex.util.log.FileLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotationUtil {
	
	private SqliteHelper sqliteUtil;
	/**
	 * Stored as httpMethod in every batch record this instance writes; the no-argument and
	 * one-argument constructors keep this default.
	 */
	private String httpMethodName = "methodTest";
	/**
	 * Rebuilt on each insertObjToSql call. It holds one entry per relation field, including
	 * repeats, so it can list more tables than oneMap and manyMap hold keys.
	 */
	List<String> batchRelatedTableName = null;
	Map<String, Object> oneMap = new HashMap<String, Object>();
	Map<String, Object> manyMap = new HashMap<String, Object>();

	public AnnotationUtil() {}
	
	public AnnotationUtil(SqliteHelper sqliteUtil) {
		this.sqliteUtil = sqliteUtil;
	}
	
	public AnnotationUtil(SqliteHelper sqliteUtil, String httpMethodName) {
		this.sqliteUtil = sqliteUtil;
		this.httpMethodName = httpMethodName;
	}
	
	/**
	 * Returns the id of the batch record created by insertSql, not the main row's id. Only fields
	 * declared on the object's own class are scanned; inherited fields are ignored.
	 */
	public long insertObjToSql(Object obj) {
		if (obj == null) {
			throw new IllegalArgumentException("");
		}
		long mainId = 0;
		try {
			Class<?> tempClass = obj.getClass();
			Field[] fields = tempClass.getDeclaredFields();
			//保存所关联的表名
			batchRelatedTableName = new ArrayList<String>();
			oneMap.clear();
			manyMap.clear();
			for (int i = 0; i < fields.length; i++) {
				Field fieldTemp = fields[i];
				// Both maps are keyed by related table name. If two relation fields have classes
				// mapped to the same table, say Address, only the later value stays in the map,
				// while Address appears twice in batchRelatedTableName.
				if (fieldTemp.isAnnotationPresent(AnnotationOnetoOne.class)) {
					AnnotationOnetoOne one = fieldTemp
							.getAnnotation(AnnotationOnetoOne.class);
					Class<?> oneClass = one.clazz();
					String relatedClassName = getTableName(oneClass);
					//临时保存，等批次记录插入后再存到批次关联表
					batchRelatedTableName.add(relatedClassName);
					fieldTemp.setAccessible(true);
					//保存到单属性的集合，取其中的值就可以了
					oneMap.put(relatedClassName, fieldTemp.get(obj));
					fieldTemp.setAccessible(false);
				} else if (fieldTemp.isAnnotationPresent(AnnotationOnetoMany.class)) {
					AnnotationOnetoMany many = fieldTemp
							.getAnnotation(AnnotationOnetoMany.class);
					Class<?> manyClass = many.clazz();
					String relatedClassName = getTableName(manyClass);
					batchRelatedTableName.add(relatedClassName);
					fieldTemp.setAccessible(true);
					//保存到多属性的列表，循环存储所有的
					manyMap.put(relatedClassName, fieldTemp.get(obj));
					fieldTemp.setAccessible(false);
				}
			}
			mainId = insertSql(obj, tempClass);
		} catch (IllegalArgumentException e) {
			FileLog.fLogException(e);
			throw new IllegalArgumentException("");
		} catch (IllegalAccessException e) {
			FileLog.fLogException(e);
			throw new IllegalArgumentException("");
		}
		return mainId;
	}
	
	/**
	 * Returns null when the class has no AnnotationTables, and MIIP when areas is left empty.
	 */
	private String getEntityAreas(Class<?> clazz) {
		String entityArea = null;
		if (clazz.isAnnotationPresent(AnnotationTables.class)) {
			AnnotationTables table = clazz.getAnnotation(AnnotationTables.class);
			entityArea = table.areas();
			if ("".equals(entityArea)) {
				entityArea = "MIIP";
			}
		}
		return entityArea;
	}
	
	/**
	 * Builds separator, area, separator, table name, separator. For a class annotated with name
	 * Order and no areas, where File.separator is "/", this gives /MIIP/Order/. A class without
	 * AnnotationTables appends both null values as the text null.
	 */
	public static StringBuilder getApiUrl(Class<?> clazz) {
		String separator = File.separator;
		String entityArea = null, tableName = null;
		StringBuilder sb = new StringBuilder();
		if (clazz.isAnnotationPresent(AnnotationTables.class)) {
			AnnotationTables table = clazz.getAnnotation(AnnotationTables.class);
			entityArea = table.areas();
			if ("".equals(entityArea)) {
				entityArea = "MIIP";
			}
			tableName = table.name();
			if ("".equals(tableName)) {
				tableName = clazz.getSimpleName();
			}
		}
		sb.append(separator).append(entityArea).append(separator).append(tableName).append(separator);
		return sb;
	}

	/**
	 * Returns null when the class lacks AnnotationTables; otherwise the annotation's name, or the
	 * simple class name when name is empty. insertSql writes this value as refTableName, and
	 * sqlToObj and deleteDBTable match on it.
	 */
	private String getTableName(Class<?> clazz) {
		String tableName = null;
		if (clazz.isAnnotationPresent(AnnotationTables.class)) {
			AnnotationTables table = clazz.getAnnotation(AnnotationTables.class);
			tableName = table.name();
			if ("".equals(tableName)) {
				tableName = clazz.getSimpleName();
			}
		}
		return tableName;
	}

	/**
	 * Rebuilds the entity saved under batchId. The batch row gives the main table and row id, and
	 * the main row is loaded by _id. Each relation field is filled from rows whose refTableId and
	 * refTableName equal that id and table. Reflection errors are logged, and the partly filled
	 * object, or null, is returned.
	 */
	public <T> T sqlToObj(long batchId, Class<T> clazz) {
		sqliteUtil.open();
		Object obj = null;
		// 首先获取批次表记录
		AnnotationBatchTable batchTable = getBatchTableById(batchId);
		// 然后根据获取的批次记录里面的主表查询
		String tableName = batchTable.getTableName();
		long tableId = batchTable.getTableId();
		try {
			// 根据主表数据表id查询主表对象
			obj = sqliteUtil.queryByPrimary(tableName, null, "_id", tableId,
					clazz);
			// 反射处理关联对象
			Field[] fields = clazz.getDeclaredFields();
			for (Field t_field : fields) {
				if (t_field.isAnnotationPresent(AnnotationOnetoOne.class)) {
					AnnotationOnetoOne onlyOne = t_field
							.getAnnotation(AnnotationOnetoOne.class);
					Class<?> oneClass = onlyOne.clazz();
					String innerTableName = getTableName(oneClass);
					List<?> objList = sqliteUtil
							.queryForList(innerTableName, new String[] {
									"refTableId", "refTableName" },
									new String[] { "=", "=" }, new Object[] {
											tableId, tableName }, oneClass);
					// A one-to-one field takes only the first matching row; with no match, the
					// field keeps whatever the loaded main row gave it.
					if (objList.size() > 0) {
						t_field.setAccessible(true);
						t_field.set(obj, objList.get(0));
						t_field.setAccessible(false);
					}
				} else if (t_field.isAnnotationPresent(AnnotationOnetoMany.class)) {
					AnnotationOnetoMany many = t_field
							.getAnnotation(AnnotationOnetoMany.class);
					Class<?> manyClass = many.clazz();
					String innerTableName = getTableName(manyClass);
					List<?> objList = sqliteUtil
							.queryForList(innerTableName, new String[] {
									"refTableId", "refTableName" },
									new String[] { "=", "=" }, new Object[] {
											tableId, tableName }, manyClass);
					// A one-to-many field receives the whole result list; an empty result leaves
					// the field untouched.
					if (objList.size() > 0) {
						t_field.setAccessible(true);
						t_field.set(obj, objList);
						t_field.setAccessible(false);
					}
				}
			}

		} catch (IllegalArgumentException e) {
			FileLog.fLogException(e);
		} catch (IllegalAccessException e) {
			FileLog.fLogException(e);
		} finally {
			// Closing in finally keeps the helper from staying open after a reflection error
			// inside the try.
			sqliteUtil.close();
		}
		return (T) obj;
	}

	private AnnotationBatchTable getBatchTableById(long batchId) {
		return sqliteUtil.queryByPrimary("AnnotationBatchTable", null,
				"_id", batchId, AnnotationBatchTable.class);
	}

	/**
	 * Order matters here. The main row is inserted first because its id is written into every
	 * related object before that object is inserted. The batch row comes after so it can record
	 * that id. The method returns the batch row's id.
	 */
	private long insertSql(Object obj, Class<?> clazzMain) {
		long id = sqliteUtil.insert(obj);
		String tableName = getTableName(clazzMain);
		if (oneMap.size() > 0) {
			for (String str : oneMap.keySet()) {
				Object objInner = oneMap.get(str);
				// A related field left null has nothing to store.
				if (objInner == null)
					continue;
				try {
					// The related class must declare refTableId and refTableName itself. If either
					// field is missing, the error is logged and the object is still inserted,
					// possibly without its tags.
					Field refTableId = objInner.getClass().getDeclaredField("refTableId");
					refTableId.setAccessible(true);
					refTableId.set(objInner, id);
					refTableId.setAccessible(false);
					Field refTableName = objInner.getClass().getDeclaredField("refTableName");
					refTableName.setAccessible(true);
					refTableName.set(objInner, tableName);
					refTableName.setAccessible(false);
				} catch (IllegalArgumentException e) {
					FileLog.fLogException(e);
				} catch (SecurityException e) {
					FileLog.fLogException(e);
				} catch (IllegalAccessException e) {
					FileLog.fLogException(e);
				} catch (NoSuchFieldException e) {
					FileLog.fLogException(e);
				}
				sqliteUtil.insert(objInner);
			}
		}
		if (manyMap.size() > 0) {
			for (String str : manyMap.keySet()) {
				Object objInner = manyMap.get(str);
				if (objInner == null)
					continue;
				// Each manyMap value is the List taken from a one-to-many field; every element
				// gets the same two tags as a one-to-one object.
				List<?> listObject = (List<?>) objInner;
				for (Object objTemp : listObject) {
					try {
						Field refTableId = objTemp.getClass().getDeclaredField("refTableId");
						refTableId.setAccessible(true);
						refTableId.set(objTemp, id);
						refTableId.setAccessible(false);
						Field refTableName = objTemp.getClass().getDeclaredField("refTableName");
						refTableName.setAccessible(true);
						refTableName.set(objTemp, tableName);
						refTableName.setAccessible(false);
					} catch (IllegalArgumentException e) {
						FileLog.fLogException(e);
					} catch (SecurityException e) {
						FileLog.fLogException(e);
					} catch (IllegalAccessException e) {
						FileLog.fLogException(e);
					} catch (NoSuchFieldException e) {
						FileLog.fLogException(e);
					}
					sqliteUtil.insert(objTemp);
				}
			}
		}
		AnnotationBatchTable batchTable = new AnnotationBatchTable();
		batchTable.setHttpMethod(httpMethodName);
		//设置表id
		batchTable.setTableId(id);
		//设置主表名
		batchTable.setTableName(tableName);
		//插入一条批次记录
		long batchId = sqliteUtil.insert(batchTable);
		//根据主表的关联关系插入到关联表
		if (batchRelatedTableName.size() > 0) {
			// Writes one batch-related row per list entry, so a table listed twice gets two rows.
			for (int i = 0; i < batchRelatedTableName.size(); i++) {
				AnnotationBatchRelatedTable batchRelatedTable = new AnnotationBatchRelatedTable();
				batchRelatedTable.setBatchId(batchId);
				System.out.println("批次表：" + batchId);
				batchRelatedTable.setTableName(batchRelatedTableName.get(i));
				sqliteUtil.insert(batchRelatedTable);
			}
		}

		return batchId;
	}

	/**
	 * 根据批次删除关联表、主表及批次记录
	 * @param batchId
	 */
	public void deleteDBTable(long batchId) {
		// Unlike sqlToObj, this method does not open or close the helper itself. The batch row is
		// read first because its table name and id key every later delete. Deletion runs in this
		// order: related rows in each listed table, matched by refTableId and refTableName, then
		// the batch-related rows, then the main row, and last the batch row.
		AnnotationBatchTable batchTable = getBatchTableById(batchId);
		String tableName = batchTable.getTableName();
		long tableId = batchTable.getTableId();
		// 判断关联表是否有数据，有的话循环删除
		List<AnnotationBatchRelatedTable> batchRelatedTables = sqliteUtil
				.queryForList("AnnotationBatchRelatedTable", "batchId", "=",
						batchId, AnnotationBatchRelatedTable.class);
		// 有多个关联表，循环删除
		if (batchRelatedTables != null && batchRelatedTables.size() > 0) {
			for (int i = 0; i < batchRelatedTables.size(); i++) {
				AnnotationBatchRelatedTable tempBatchRelatedTable = batchRelatedTables
						.get(i);
				// 表名
				String relatedTableName = tempBatchRelatedTable.getTableName();
				// A table listed twice is deleted from twice; the second pass matches nothing.
				sqliteUtil.delete(relatedTableName, new String[] { "refTableId",
						"refTableName" }, new String[] { "=", "=" },
						new Object[] { tableId, tableName });
			}
			// 删除批次关联表
			sqliteUtil.delete("AnnotationBatchRelatedTable", "batchId", "=",
					batchId);
		}
		// 删除批次主表
		sqliteUtil.delete(tableName, "_id", "=", tableId);
		// 删除批次表
		sqliteUtil.delete("AnnotationBatchTable", "_id", "=", batchId);
	}
	
	/**
	 * Opens the helper, reads every batch record, and closes the helper again.
	 */
	public List<AnnotationBatchTable> getBatchTableList() {
		sqliteUtil.open();
		List<AnnotationBatchTable> batchTables =  sqliteUtil.queryForList("AnnotationBatchTable", AnnotationBatchTable.class);
		sqliteUtil.close();
		return batchTables;
	}
	
}
