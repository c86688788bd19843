/*
 * Empty class with no fields, methods or behaviour.
 */
package com.dalbelix.xiniucloud.common.view;

public class BaseView {
}
