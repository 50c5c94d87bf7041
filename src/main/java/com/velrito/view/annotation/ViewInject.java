/*
 * Field annotation kept at run time that names a view by its resource name. The default empty
 * onClick and itemClick strings name no handler method.
 */
package com.velrito.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入控件；onClick 与 itemClick 为界面中被调用的方法名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	String defType() default "id";

	String name();

	String onClick() default "";

	String itemClick() default "";
}
