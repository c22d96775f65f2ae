/*
 * Marks an entity field with its database column settings. Runtime retention lets reflection read
 * these values while the program runs, and every element has a default, so a bare annotation is
 * valid.
 */
package com.quavemex.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体类字段与数据库表字段的映射注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AnnotationColumns {

	/**
	 * 生成到数据库表字段的名字，默认为空
	 * @return
	 */
	public String name()  default "";
	/**
	 * 生成到数据库表字段的类型，默认为空
	 * @return
	 */
	public String type() default "";
	/**
	 * 此字段是否需要加到主表，默认为false
	 * @return
	 */
	public boolean isMain() default false;
	/**
	 * 是否主键
	 * @return
	 */
	public boolean isPrimary() default false;
	/**
	 * 如果是外键，用于关联其它表的主键
	 * @return
	 */
	public String keyName()  default "";
	/**
	 * 字段是否允许为空
	 * @return
	 */
	public boolean notNull() default false;
	
	/**
	 * Defaults to FieldTypeEnum.NOTNULL when it is not given.
	 */
	public FieldTypeEnum enumType()  default FieldTypeEnum.NOTNULL;
}
