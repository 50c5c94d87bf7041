package com.velrito.efunfunplatformbasesdk.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @功能描述 权限设置注解类
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface VelritoPermissionInject {
    /**
     * Matched against the requestCode given to VelritoPermissions; the annotated method must take
     * one int result.
     */
    int requestCode();
}
