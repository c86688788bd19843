/*
 * Marks a method with a request code; runtime retention lets reflection find methods by that code.
 */
package com.dalbelix.xiniucloud.common.utils.down.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionFail {
    /**
     * 请求权限的请求码
     */
    int requestCode();
}
