package com.mitara.pro.enums;

/**
 * Report types sent as "a" of add_report: a report from a profile page or from a call.
 */
public enum ReportEnum {
    REPORT_PROFILE(1, "资料举报"),
    REPORT_LIVE(2, "通话举报");

    ReportEnum(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer code;
    public String msg;

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
