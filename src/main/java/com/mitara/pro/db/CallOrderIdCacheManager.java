/*
 * Remembers which order IDs the logged-in user has already seen, in a SQLite table reached through
 * SqliteHelper. hasOrderId checks with getFromCache and, when the ID is absent, records it with
 * saveOrderId, so the first call for an ID returns false and later calls true. deleteExpire prunes
 * rows stored over a day ago.
 */
package com.mitara.pro.db;

import com.blankj.utilcode.util.LogUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.ValueOf;
import com.mitara.pro.helper.PreferenceHelper;

import java.util.List;

public class CallOrderIdCacheManager {

    public static final String ORDER_ID = "orderId";
    public static final String USER_ID = "userId";

    public static CallOrderIdVo getFromCache(String orderId) {
        try {
            Dao<CallOrderIdVo, Integer> callOrderIdDao = SqliteHelper.getInstance().getCallOrderIdDao();
            QueryBuilder<CallOrderIdVo, Integer> queryBuilder = callOrderIdDao.queryBuilder();
            // Filters on both user and order ID, so an ID seen by another user still counts as
            // new.
            return queryBuilder.where().eq(USER_ID, PreferenceHelper.INSTANCE.userId()).and().eq(ORDER_ID, orderId).queryForFirst();
        } catch (Exception e) {
            // Any failure reads as not cached.
            return null;
        }
    }

    public static boolean saveOrderId(String orderId) {
        try {
            Dao<CallOrderIdVo, Integer> callOrderIdDao = SqliteHelper.getInstance().getCallOrderIdDao();
            CallOrderIdVo callOrderIdVo = new CallOrderIdVo();
            callOrderIdVo.setUserId(PreferenceHelper.INSTANCE.userId());
            callOrderIdVo.setOrderId(orderId);
            callOrderIdVo.setExpiredDate(ValueOf.toLong(System.currentTimeMillis() / 1000));
            Dao.CreateOrUpdateStatus status = callOrderIdDao.createOrUpdate(callOrderIdVo);
            if(status.getNumLinesChanged() > 0){
                LogUtils.i("CallOrderIdCacheManager","操作成功~");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("CallOrderIdCacheManager","操作异常~");
        }
        return false;
    }

    public static boolean hasOrderId(String orderId) {
        // If saving fails this still returns false, and the next call reports the ID as new again.
        boolean result = true;
        if(getFromCache(orderId) == null){
            result = false;
            saveOrderId(orderId);
        }
        return result;
    }

    public static void deleteExpire() {
        try {
            Dao<CallOrderIdVo, Integer> callOrderIdDao = SqliteHelper.getInstance().getCallOrderIdDao();
            List<CallOrderIdVo> queryList = callOrderIdDao.queryBuilder().query();
            for (int i = 0; i < queryList.size(); i++) {
                // 24 * 60 * 60 = 86400, one day in seconds, the unit of the stamp set in
                // saveOrderId; rows of every user are checked.
                if(DateUtils.dateDiffer( queryList.get(i).getExpiredDate()) >= 24 * 60 * 60){
                    callOrderIdDao.delete(queryList.get(i));
                }
            }
        } catch (Exception e) {
        }
    }
}
