/*
 * Marks a method, found by reflection at runtime through its int value, as the handler for a
 * denial where further prompts were turned off.
 */
package com.mitara.pro.uikit.support.permission.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 授权被拒绝。选择了不在提示
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnMPermissionNeverAskAgain {
    int value();
}
