/*
 * Serializable data holder for a gift sent in a call message: id, image URL, name, svg, type and
 * count. Fields are public and also have plain getters and setters. A new instance starts with
 * type 0 and a count of 1.
 */
package com.mitara.pro.model;

import java.io.Serializable;

public class CallMsgGiftModel implements Serializable {
    /**
     * A boxed Long, so it is null until set, unlike the int fields.
     */
    public Long giftId;
    public String giftImgUrl;
    public String giftName;
    public String giftSvg;
    public int giftType = 0;
    public int giftNumber = 1; //赠送的数量

    public Long getGiftId() {
        return giftId;
    }

    public String getGiftImgUrl() {
        return giftImgUrl;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftNumber() {
        return giftNumber;
    }

    public String getGiftSvg() {
        return giftSvg;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftId(Long giftId) {
        this.giftId = giftId;
    }

    public void setGiftImgUrl(String giftImgUrl) {
        this.giftImgUrl = giftImgUrl;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftNumber(int giftNumber) {
        this.giftNumber = giftNumber;
    }

    public void setGiftSvg(String giftSvg) {
        this.giftSvg = giftSvg;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }
}
