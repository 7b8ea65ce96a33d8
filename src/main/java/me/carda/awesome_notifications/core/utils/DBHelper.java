/*
 * Opens the Flutter side's "alarm.db" at the version the caller gives. It creates the five tables
 * Alarm, CommonAlarm, MemberEvent, Work and PayDay. An upgrade runs the same creation again, so
 * every version ends up with all five tables.
 */
package me.carda.awesome_notifications.core.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The alarm database the Flutter side shares. Tables that don't exist yet are created.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "alarm.db";

    public DBHelper(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets these statements run again from onUpgrade without failing on tables
        // that already exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS Alarm (id INTEGER PRIMARY KEY, alarm_id INTEGER, time TEXT, work TEXT, "
                + "is_show INTEGER, label TEXT, dayIndex INTEGER, audio TEXT, autoCloseSecond INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS CommonAlarm (id INTEGER PRIMARY KEY, common_alarm_id INTEGER, time TEXT, "
                + "cycle TEXT, is_show INTEGER, label TEXT, audio TEXT, autoCloseSecond INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS MemberEvent (mid INTEGER PRIMARY KEY, class_id INTEGER, date TEXT, is_show INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Work (id INTEGER PRIMARY KEY, name TEXT, is_show INTEGER, color TEXT, "
                + "compensation REAL, isHourlyWage INTEGER, start_time TEXT, end_time TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS PayDay (mid INTEGER PRIMARY KEY, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only adds tables that are missing; a table that already exists keeps its old
        // columns, so a column added to a statement here won't reach it.
        onCreate(db);
    }
}
