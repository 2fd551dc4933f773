package com.mitara.pro.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A call order already handled by this user. expiredDate is the time it was stored, in seconds.
 */
@DatabaseTable(tableName = "CallOrderIdVo")
public class CallOrderIdVo {

    /**
     * ORMLite assigns id when the row is created, so it has no setter.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = CallOrderIdCacheManager.USER_ID)
    private long userId;

    @DatabaseField(columnName = CallOrderIdCacheManager.ORDER_ID)
    private String orderId;

    @DatabaseField(columnName = "expiredDate")
    private long expiredDate;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows.
     */
    public CallOrderIdVo() {
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(long expiredDate) {
        this.expiredDate = expiredDate;
    }
}
