/*
 * Stores recognized songs in two SQLite tables, a favourites collection and a history, and reads
 * them back newest first. A lazily built singleton owns one DBHelper on the application context.
 * Each public method hands its SQL to the bolts background executor, so reads come back as Task
 * results. Adding to or removing from the collection posts a CollectChangeEvent on the default
 * EventBus after the row change, from that background thread.
 */
package com.solnevik.musicrecognize.page.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bolts.Task;

import com.solnevik.musicrecognize.core.utils.AppContext;
import com.solnevik.musicrecognize.page.event.CollectChangeEvent;
import com.solnevik.musicrecognize.page.javabean.MusicResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton for the collection and history tables. Every operation runs inside Task.call(...,
 * Task.BACKGROUND_EXECUTOR); the write methods return void, so callers cannot tell when or whether
 * a write finished.
 */
public class DBManager {

    /**
     * Built once in the private constructor. SQLiteOpenHelper opens the database file on the first
     * getWritableDatabase call and reuses it for later calls.
     */
    private DBHelper dbHelper;

    /**
     * The holder class is initialized on first access, which the JVM does once and under a lock,
     * so every caller gets the same instance.
     */
    public static DBManager getInstance() {
        return DBManager.DBManagerInstanceHolder.instance;
    }

    /**
     * Column names here must match createTableSql and toMusicResult. _id is left out so SQLite
     * assigns it.
     */
    private ContentValues toContentValues(MusicResult result) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", result.id);
        contentValues.put("title", result.title);
        contentValues.put("singer", result.singer);
        contentValues.put("extra", result.extra);
        contentValues.put("image", result.image);
        contentValues.put("time", result.time);
        contentValues.put("deezerId", result.deezerId);
        contentValues.put("spotifyId", result.spotifyId);
        contentValues.put("youtubeId", result.youtubeId);
        return contentValues;
    }

    /**
     * Sets result.time to the current wall-clock millis before queueing, so the caller's object
     * changes at once and the new row sorts first in getCollection. There is no check for an
     * existing row, so repeated calls add duplicate rows.
     */
    public void addToCollection(MusicResult result) {
        if (result == null) {
            return;
        }
        result.time = System.currentTimeMillis();
        Task.call(new Callable<Object>() {
                   @Override
                   public Object call() throws Exception {
                       SQLiteDatabase db = dbHelper.getWritableDatabase();
                       db.insert(DBHelper.COLLECT_TABLE, null, toContentValues(result));
                       EventBus.getDefault().post(new CollectChangeEvent(true, result));
                       return null;
                   }
               }
                , Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Deletes every collection row whose title and singer both match, not one row by id. Any
     * duplicates added by addToCollection go in a single call.
     */
    public void removeFromCollection(MusicResult result) {
        if (result == null) {
            return;
        }
        Task.call(new Callable<Object>() {
                   @Override
                   public Object call() throws Exception {
                       SQLiteDatabase db = dbHelper.getWritableDatabase();
                       db.delete(DBHelper.COLLECT_TABLE, " title=? AND singer=?", new String[]{String.valueOf(result.title), String.valueOf(result.singer)});
                       EventBus.getDefault().post(new CollectChangeEvent(false, result));
                       return null;
                   }
               }
                , Task.BACKGROUND_EXECUTOR);
    }

    private DBManager() {
        this.dbHelper = new DBHelper(AppContext.getAppContext());
    }

    /**
     * Uses the same title-and-singer match as removeFromCollection. The task result is true when
     * at least one row matches; for example, two duplicate rows still give true.
     */
    public Task<Boolean> isCollected(MusicResult result) {
        return Task.call(new Callable<Boolean>() {
                   @Override
                   public Boolean call() throws Exception {
                       SQLiteDatabase db = dbHelper.getWritableDatabase();
                       Cursor cursor = db.rawQuery("SELECT id FROM " + DBHelper.COLLECT_TABLE + " WHERE title=? AND singer=?", new String[]{String.valueOf(result.title), String.valueOf(result.singer)});
                       boolean next = cursor.moveToNext();
                       cursor.close();
                       return next;
                   }
               }
                , Task.BACKGROUND_EXECUTOR);
    }


    /**
     * Rows come back newest first by time, and each one becomes a new MusicResult through
     * toMusicResult.
     */
    public Task<List<MusicResult>> getHistory() {
        return Task.call(new Callable<List<MusicResult>>() {
                   @Override
                   public List<MusicResult> call() throws Exception {
                       SQLiteDatabase db = dbHelper.getWritableDatabase();
                       Cursor cursor = db.rawQuery("SELECT * FROM " + DBHelper.HISTORY_TABLE + " ORDER BY time DESC", null);
                       List<MusicResult> musicResults = new ArrayList<>();
                       while (cursor.moveToNext()) {
                           MusicResult result = toMusicResult(cursor);
                           if (result == null) {
                               continue;
                           }
                           musicResults.add(result);
                       }
                       cursor.close();
                       return musicResults;

                   }
               }
                , Task.BACKGROUND_EXECUTOR);
    }


    /**
     * Unlike addToCollection, this keeps whatever time the caller already put on result, so
     * history order follows that value. It posts no event.
     */
    public void addToHistory(MusicResult result) {
        if (result == null) {
            return;
        }
        Task.call(new Callable<Object>() {
                   @Override
                   public Object call() throws Exception {
                       SQLiteDatabase db = dbHelper.getWritableDatabase();

                       db.insert(DBHelper.HISTORY_TABLE, null, toContentValues(result));

                       return null;
                   }
               }
                , Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Same reading loop as getHistory, over the collection table. The time values were set by
     * addToCollection.
     */
    public Task<List<MusicResult>> getCollection() {
        return Task.call(new Callable<List<MusicResult>>() {
                   @Override
                   public List<MusicResult> call() throws Exception {
                       SQLiteDatabase db = dbHelper.getWritableDatabase();
                       Cursor cursor = db.rawQuery("SELECT * FROM " + DBHelper.COLLECT_TABLE + " ORDER BY time DESC", null);
                       List<MusicResult> musicResults = new ArrayList<>();
                       while (cursor.moveToNext()) {
                           MusicResult result = toMusicResult(cursor);
                           if (result == null) {
                               continue;
                           }
                           musicResults.add(result);
                       }
                       cursor.close();
                       return musicResults;
                   }
               }
                , Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Reads only the cursor's current row; the caller moves the cursor. Columns are looked up by
     * name, so the column order of SELECT * does not matter.
     */
    private MusicResult toMusicResult(Cursor cursor) {
        MusicResult result = new MusicResult();
        result.id = cursor.getString(cursor.getColumnIndex("id"));
        result.title = cursor.getString(cursor.getColumnIndex("title"));
        result.singer = cursor.getString(cursor.getColumnIndex("singer"));
        result.extra = cursor.getString(cursor.getColumnIndex("extra"));
        result.image = cursor.getString(cursor.getColumnIndex("image"));
        result.time = cursor.getLong(cursor.getColumnIndex("time"));
        result.deezerId = cursor.getString(cursor.getColumnIndex("deezerId"));
        result.spotifyId = cursor.getString(cursor.getColumnIndex("spotifyId"));
        result.youtubeId = cursor.getString(cursor.getColumnIndex("youtubeId"));
        return result;
    }

    public static class DBManagerInstanceHolder {
        static DBManager instance = new DBManager();
    }
}
