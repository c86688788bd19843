package com.dalbelix.xiniucloud.common.utils.down.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * desc: 请求成功的注解
 */

//注解作用位置，这里设置的是方法，也就是说此注解只能作用在方法上
@Target({ElementType.METHOD})

//注解保留的周期，这里设置的是运行期
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionSuccess {
    /**
     * 请求权限的请求码
     */
    int requestCode();
}
