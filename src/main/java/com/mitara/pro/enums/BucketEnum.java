/*
 * Pairs each constant with a key string and a label. The lookups are named opposite to what they
 * match: getKey searches by label, getMsg by key; both scan values in order and return null when
 * nothing matches, including for a null argument.
 */
package com.mitara.pro.enums;

public enum BucketEnum {

    AVATAR("yl-portal","头像"),
    VIDEO("yl-show-video","视频"),
    REPORT("yl-complain","举报"),
    PORN("yl-porn","鉴黄空间"),
    TEST("yl-testl","测试"),
    ;

    BucketEnum(String key, String msg) {
        this.key = key;
        this.msg = msg;
    }

    public String key;
    public String msg;

    public static BucketEnum getKey(String msg){
        for (BucketEnum s : BucketEnum.values()) {
            if(s.getMsg().equals(msg)){
                return s;
            }
        }
        return null;
    }
    public static BucketEnum getMsg(String key){
        for (BucketEnum s : BucketEnum.values()) {
            if(s.getKey().equals(key)){
                return s;
            }
        }
        return null;
    }
    public String getKey() {
        return key;
    }

    public String getMsg() {
        return msg;
    }
}
