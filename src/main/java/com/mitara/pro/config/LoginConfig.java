/*
 * One mutable static int shared across the process, starting at zero.
 */
package com.mitara.pro.config;

public class LoginConfig {
    public static int LOGIN_FROM_ACTION;

}
