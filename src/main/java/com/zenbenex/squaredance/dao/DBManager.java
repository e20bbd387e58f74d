package com.zenbenex.squaredance.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到日期数据库：表signdate(name 日期yyyy-MM-dd, value)
 */
public class DBManager {

    private static final String TABLE = "signdate";
    private final SQLiteOpenHelper helper;

    public DBManager(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "signdate.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * 保存全部键值，同名的覆盖
     */
    public void insertAll(ArrayList<NameValuePair> pairs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (NameValuePair pair : pairs) {
                ContentValues values = new ContentValues();
                values.put("name", pair.name);
                values.put("value", pair.value);
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<NameValuePair> queryAll() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"name", "value"}, null, null, null, null, "name");
        while (cursor.moveToNext()) {
            list.add(new NameValuePair(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }

    public void close() {
        helper.close();
    }
}
