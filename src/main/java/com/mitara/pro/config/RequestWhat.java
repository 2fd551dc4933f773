/*
 * Int constants: a count of ten, and codes telling refresh from load-more.
 */
package com.mitara.pro.config;

public class RequestWhat {
    public static final int MAX_COUNT = 10;
    public static final int REFURBISH = 1;
    public static final int LOAD_MORE = 2;
}
