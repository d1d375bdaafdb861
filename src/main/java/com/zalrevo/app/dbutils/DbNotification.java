package com.zalrevo.app.dbutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zalrevo.app.model.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Class name: DbNotification
 * Function:
 *  The data cache
 */
public class DbNotification {

    private SqlLitesHelper helper;

    // 获取Database
    private SQLiteDatabase db;

    public DbNotification(Context context) {
        helper = new SqlLitesHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * 关闭数据库
     */
    public void closeDb() {
        db.close();
        helper.close();
    }

    /**
     * 获得实例
     */
    public static DbNotification getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            instance = new DbNotification(context);
            return instance;
        }
    }

    private static DbNotification instance = null;

    public boolean insertNotificationInfoBySql(NotificationInfo notificationInfo) {
        SQLiteStatement stat = null;
        try {
            delNotification(notificationInfo.no_id);
            List<NotificationInfo> newcate = new ArrayList<NotificationInfo>();
            newcate.add(notificationInfo);
            String sql = "insert into notification_info (no_id,push_type,param_1,param_2,param_3,param_4,param_5,param_6,param_7,param_8) values(?,?,?,?,?,?,?,?,?,?)";
            stat = db.compileStatement(sql);
            db.beginTransaction();
            for (NotificationInfo info : newcate) {
                stat.bindLong(1,notificationInfo.no_id);
                stat.bindString(2,info.push_type);
                stat.bindLong(3,info.param_1);
                stat.bindLong(4,info.param_2);
                stat.bindLong(5,info.param_3);
                stat.bindString(6,info.param_4);
                stat.bindString(7,info.param_5);
                stat.bindString(8,info.param_6);
                stat.bindString(9,info.param_7);
                stat.bindString(10,info.param_8);
                // a failed insert leaves the transaction unmarked, so it is rolled back
                if (stat.executeInsert() < 0) return false;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            if (stat != null) {
                stat.close();
            }
            try{
                if (db != null) {
                    db.endTransaction();;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return true;
    }

    public List<NotificationInfo> selectNotificationInfoById(int id) {
        List<NotificationInfo> list = new ArrayList<NotificationInfo>();
        Cursor Cs = null;
        try {
            Cs = db.rawQuery(
                    "select * from notification_info where (no_id = ?)",
                    new String[]{String.valueOf(id)});
            while (Cs.moveToNext()) {
                NotificationInfo referralInfo = new NotificationInfo();
                referralInfo.no_id = Cs.getInt(1);
                referralInfo.push_type = Cs.getString(2);
                referralInfo.param_1 = Cs.getInt(3);
                referralInfo.param_2 = Cs.getInt(4);
                referralInfo.param_3 = Cs.getInt(5);
                referralInfo.param_4 = Cs.getString(6);
                referralInfo.param_5 = Cs.getString(7);
                referralInfo.param_6 = Cs.getString(8);
                referralInfo.param_7 = Cs.getString(9);
                referralInfo.param_8 = Cs.getString(10);
                list.add(referralInfo);
            }
        } catch (Exception e){

        }  finally {
            if (Cs != null) {
                Cs.close();
            }
        }
        return list;
    }

    public void delNotification(int user_id){
        db.execSQL("delete from notification_info where (no_id = ?)", new String[]{String.valueOf(user_id)});
    }

    private class SqlLitesHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "com_zalrevo_app_notification_db";
        private static final int DB_VERSION = 1;

        public SqlLitesHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String createNotificationInfo = "CREATE TABLE IF NOT EXISTS notification_info ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "no_id INTEGER," +
                    "push_type text," +
                    "param_1 INTEGER," +
                    "param_2 INTEGER," +
                    "param_3 INTEGER," +
                    "param_4 text," +
                    "param_5 text," +
                    "param_6 text," +
                    "param_7 text," +
                    "param_8 text" +
                    ")";
            db.execSQL(createNotificationInfo);
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropTable(db);
            onCreate(db);
        }


        private void dropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS notification_info");
        }
    }
}
