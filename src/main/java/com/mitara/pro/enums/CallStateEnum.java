/*
 * Pairs the ints 1 to 3 with labels. getKey finds a constant by its label, not its int, and
 * returns null when no label matches.
 */
package com.mitara.pro.enums;

public enum CallStateEnum {

    ONE(1,"头像"),
    TWO(2,"视频"),
    THREE(3,"举报"),
    ;

    CallStateEnum(int key, String msg) {
        this.key = key;
        this.msg = msg;
    }

    public int key;
    public String msg;

    public static CallStateEnum getKey(String msg){
        for (CallStateEnum s : CallStateEnum.values()) {
            if(s.getMsg().equals(msg)){
                return s;
            }
        }
        return null;
    }

    public String getMsg() {
        return msg;
    }

    public int getKey() {
        return key;
    }
}
