/*
 * Class annotation kept at run time that names a layout resource. defType allows the same name to
 * be looked up as another resource type.
 */
package com.velrito.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入界面布局，按名字查找资源
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentViewInject {
	String defType() default "layout";

	String name();
}
