/*
 * Defines the app's SQLite database: a collection table and a history table with the same columns,
 * both created on first open at schema version 1. DBManager builds one instance and does all reads
 * and writes through it.
 */
package com.solnevik.musicrecognize.page.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

//数据库
public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "recognized_music_db";
    //表名
    public static final String COLLECT_TABLE = "collect_table";
    public static final String HISTORY_TABLE = "history_table";

    public static final int DATABASE_VERSION = 1;

    public DBHelper(@Nullable Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Both tables use this schema. _id is the only key, so the same song can be stored in several
     * rows. The read queries in DBManager sort on time.
     */
    private String createTableSql(String table) {
        return "CREATE TABLE IF NOT EXISTS " + table + " (_id integer PRIMARY KEY AUTOINCREMENT," +
                "id text, title text, singer text, image text, extra text, deezerId text, spotifyId text, youtubeId text, time long)";

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //收藏
        String sql = createTableSql(COLLECT_TABLE);
        db.execSQL(sql);
        //历史
        sql = createTableSql(HISTORY_TABLE);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
