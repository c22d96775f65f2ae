package com.quavemex.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体类与数据库表的映射注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AnnotationTables {

	//数据表所属区域，比如MIIP，为空时按MIIP处理
	public String areas()  default "";
	//数据表名称，为空时取实体类的简单类名
	public String name() default "";
	//如果外键关联自己的主键的时候，取哪个字段
	public String keyName()  default "";
	//是否需要关联自己，相应地需要添加外键关联主键的字段keyName
	public boolean isCallSelfPrimary()  default false;
	
}
