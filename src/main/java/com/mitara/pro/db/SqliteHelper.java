/*
 * Process-wide ORMLite helper for the call order cache database, holding one table of
 * CallOrderIdVo rows. getInstance creates the single helper from BaseApplication.instance, so that
 * must be set before the first call; getCallOrderIdDao then builds the Dao once and reuses it.
 */
package com.mitara.pro.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.blankj.utilcode.util.LogUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.mitara.pro.base.BaseApplication;

public class SqliteHelper extends OrmLiteSqliteOpenHelper {

    public final String LOG_TAG = SqliteHelper.class.getSimpleName();
    public static final String DATABASE_NAME = "call_order_cache.db";
    /**
     * Raising this makes the open helper call onUpgrade on existing installs.
     */
    public static final int DATABASE_VERSION = 1;
    public static SqliteHelper mInstance;
    public Dao<CallOrderIdVo, Integer> mCallOrderIdDao = null;
    /**
     * Synchronized so concurrent first calls cannot build two helpers.
     */
    public static synchronized SqliteHelper getInstance() {
        if (mInstance == null)
            mInstance = new SqliteHelper(BaseApplication.instance);
        return mInstance;
    }

    public SqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database,
                         ConnectionSource connectionSource) {
        try {
            // Failures come back as java.sql.SQLException, handled by the second catch.
            TableUtils.createTable(connectionSource, CallOrderIdVo.class);
        } catch (SQLException e) {
            LogUtils.e(LOG_TAG, "Unable to create datbases");
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            LogUtils.e(LOG_TAG, "dropTable 数据库");
            // Only calls onCreate again; table creation errors are caught inside onCreate, not
            // here.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            LogUtils.e(LOG_TAG, "Unable to upgrade database from version " + oldVersion + " to new "
                    + newVersion +"    异常:"+e);
        }
    }

    public Dao<CallOrderIdVo, Integer> getCallOrderIdDao() throws SQLException {
        if (mCallOrderIdDao == null) {
            try {
                mCallOrderIdDao = getDao(CallOrderIdVo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mCallOrderIdDao;
    }


}
