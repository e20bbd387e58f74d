package com.zenbenex.squaredance.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenbenex.squaredance.bean.AlarmInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟数据库：表alarm(_id, hour, minute, repeat_days 7位"0/1"字符串周日到周六, enable)
 */
public class AlarmDBManager {

    private static final String TABLE = "alarm";
    // 各处new出来的AlarmDBManager共用一个数据库连接
    private static SQLiteOpenHelper sharedHelper;
    private static Context helperContext;
    private final SQLiteOpenHelper helper;

    public AlarmDBManager(Context context) {
        synchronized (AlarmDBManager.class) {
            if (sharedHelper == null || helperContext != context.getApplicationContext()) {
                helperContext = context.getApplicationContext();
                sharedHelper = createHelper(helperContext);
            }
            helper = sharedHelper;
        }
    }

    private static SQLiteOpenHelper createHelper(Context context) {
        return new SQLiteOpenHelper(context, "alarm.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " hour INTEGER, minute INTEGER, repeat_days TEXT, enable INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * 全部闹钟，没有时返回null
     */
    public List<AlarmInfo> getAllAlarms() {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "hour, minute");
        List<AlarmInfo> list = new ArrayList<AlarmInfo>();
        while (cursor.moveToNext()) {
            list.add(fromCursor(cursor));
        }
        cursor.close();
        return list.isEmpty() ? null : list;
    }

    public AlarmInfo getAlarm(long id) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        AlarmInfo alarm = null;
        if (cursor.moveToFirst()) {
            alarm = fromCursor(cursor);
        }
        cursor.close();
        return alarm;
    }

    /**
     * 保存新闹钟，返回新行的id
     */
    public long insertAlarm(AlarmInfo alarm) {
        return helper.getWritableDatabase().insert(TABLE, null, toValues(alarm));
    }

    public void updateAlarm(AlarmInfo alarm) {
        helper.getWritableDatabase().update(TABLE, toValues(alarm), "_id = ?",
                new String[]{String.valueOf(alarm.getId())});
    }

    public void deleteAlarm(long id) {
        helper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    private ContentValues toValues(AlarmInfo alarm) {
        ContentValues values = new ContentValues();
        values.put("hour", alarm.getHour());
        values.put("minute", alarm.getMinute());
        StringBuilder days = new StringBuilder();
        for (boolean day : alarm.getRepeating_days()) {
            days.append(day ? '1' : '0');
        }
        values.put("repeat_days", days.toString());
        values.put("enable", alarm.isEnable() ? 1 : 0);
        return values;
    }

    private AlarmInfo fromCursor(Cursor cursor) {
        AlarmInfo alarm = new AlarmInfo();
        alarm.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        alarm.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
        alarm.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
        String days = cursor.getString(cursor.getColumnIndex("repeat_days"));
        boolean[] repeatingDays = new boolean[7];
        for (int i = 0; i < repeatingDays.length && i < days.length(); i++) {
            repeatingDays[i] = days.charAt(i) == '1';
        }
        alarm.setRepeating_days(repeatingDays);
        alarm.setEnable(cursor.getInt(cursor.getColumnIndex("enable")) == 1);
        return alarm;
    }
}
