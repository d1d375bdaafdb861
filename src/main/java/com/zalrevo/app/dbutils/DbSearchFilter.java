package com.zalrevo.app.dbutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zalrevo.app.model.SearchFilterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Class name: DbSearchFilter
 * Function:
 *  The data cache
 */
public class DbSearchFilter {

    private SqlLitesHelper helper;

    // 获取Database
    private SQLiteDatabase db;

    public DbSearchFilter(Context context) {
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
    public static DbSearchFilter getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            instance = new DbSearchFilter(context);
            return instance;
        }
    }

    private static DbSearchFilter instance = null;

    public boolean insertSearchFilter(SearchFilterInfo searchfilterInfo) {
        Cursor cursor = null;
        SQLiteStatement stat = null;
        try {
            cursor = db.rawQuery("select * from searchfilter_info where (user_id = ?)",
                    new String[]{String.valueOf(searchfilterInfo.user_id)});
            if (!cursor.moveToFirst()) {
                List<SearchFilterInfo> newcate = new ArrayList<SearchFilterInfo>();
                newcate.add(searchfilterInfo);
                String sql = "insert into searchfilter_info (user_id,label_id,extend_area,verified,filter_min_age,filter_max_age) values(?,?,?,?,?,?)";
                stat = db.compileStatement(sql);

                db.beginTransaction();
                for (SearchFilterInfo info : newcate) {
                    stat.bindLong(1,info.user_id);
                    stat.bindString(2,info.label_id);
                    stat.bindLong(3,info.extend_area);
                    stat.bindLong(4,info.verified);
                    stat.bindLong(5,info.filter_min_age);
                    stat.bindLong(6,info.filter_max_age);

                    // a failed insert leaves the transaction unmarked, so it is rolled back
                    if (stat.executeInsert() < 0) return false;
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            return false;
        } finally {
            try{
                if (db != null && db.inTransaction()) {
                    db.endTransaction();;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if (cursor != null){
                cursor.close();
            }
            if (stat != null){
                stat.close();
            }
        }
        return true;
    }

    public SearchFilterInfo selectInfoByUserId(int tel) {
        SearchFilterInfo searchfilterInfo = null;
        Cursor Cs = null;
        try {
            Cs = db.rawQuery(
                    "select * from searchfilter_info where (user_id = ?)",
                    new String[]{String.valueOf(tel)});
            while (Cs.moveToNext()) {
                searchfilterInfo = new SearchFilterInfo();
                searchfilterInfo.user_id = Cs.getInt(1);
                searchfilterInfo.label_id = Cs.getString(2);
                searchfilterInfo.extend_area = Cs.getInt(3);
                searchfilterInfo.verified = Cs.getInt(4);
                searchfilterInfo.filter_min_age = Cs.getInt(5);
                searchfilterInfo.filter_max_age = Cs.getInt(6);

            }
        } catch (Exception e){

        } finally {
            if (Cs != null) {
                Cs.close();
            }
        }
        return searchfilterInfo;
    }

    public void updateInfoByUserId(SearchFilterInfo searchfilterInfo){
        try {
            String sql = "update searchfilter_info set label_id = ?,extend_area = ?,verified = ?," +
                    "filter_min_age = ?,filter_max_age = ? where user_id = ?";

            db.execSQL(sql,new String[]{
                    String.valueOf(searchfilterInfo.label_id), String.valueOf(searchfilterInfo.extend_area),
                    String.valueOf(searchfilterInfo.verified), String.valueOf(searchfilterInfo.filter_min_age),
                    String.valueOf(searchfilterInfo.filter_max_age),String.valueOf(searchfilterInfo.user_id)
            });
        } catch (Exception e){

        }
    }


    private class SqlLitesHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "com_zalrevo_app_searchfilter_db";
        private static final int DB_VERSION = 1;

        public SqlLitesHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String createSearchFilterInfo = "CREATE TABLE IF NOT EXISTS searchfilter_info ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "user_id INTEGER," +
                    "label_id text," +
                    "extend_area INTEGER," +
                    "verified INTEGER," +
                    "filter_min_age INTEGER," +
                    "filter_max_age INTEGER" +
                    ")";
            db.execSQL(createSearchFilterInfo);
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropTable(db);
            onCreate(db);
        }


        private void dropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS searchfilter_info");
        }
    }
}
