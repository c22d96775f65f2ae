/*
 * Marks a field with a required int value and an optional int parentId that is 0 when omitted,
 * readable at run time.
 */
package com.quavemex.Inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * view组件 Annotation
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
	int parentId() default 0 ;
}
