/*
 * Maps the codes 1 to 3 to video show, photo show and photo wall, each with a label.
 */
package com.mitara.pro.enums;

public enum UserMediaResourceEnum {
    VIDEO_SHOW(1, "视屏秀")
    , PHOTO_SHOW(2, "照片秀")
    , PHOTO_WALL(3, "照片墙");

    UserMediaResourceEnum(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer code;
    public String msg;

    /**
     * Compares the code's decimal text, so "2" gives PHOTO_SHOW while "02" or " 2" return null.
     */
    public static UserMediaResourceEnum getByCode(String code) {
        for (UserMediaResourceEnum mediaResourceEnum : UserMediaResourceEnum.values()) {
            if (String.valueOf(mediaResourceEnum.getCode()).equals(code)) {
                return mediaResourceEnum;
            }
        }
        return null;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
