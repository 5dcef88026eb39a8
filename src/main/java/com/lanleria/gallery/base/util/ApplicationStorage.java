/*
 * Keeps one mark per photo id in a SQLite table whose primary key is the photo id. open must be
 * called before any query, save or update, because db is null until then. close releases the
 * helper's database.
 */
package com.lanleria.gallery.base.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's own marks for the pictures, kept in SQLite.
 */
public class ApplicationStorage {
	private static final String DATABASE_NAME = "gallery.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "votes";
	private static final String KEY_PHOTO_ID = "photo_id";
	private static final String KEY_MARK = "mark";

	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	public ApplicationStorage(Context context) {
		helper = new DatabaseHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public boolean isAlreadyVotedPhoto(String photoId) {
		// A row found for the id means the photo was already voted.
		Cursor cursor = query(photoId);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public int getUserMark(String photoId) {
		Cursor cursor = query(photoId);
		try {
			// Returns 0 when there is no row, which looks the same as a stored mark of 0.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public boolean savePhotoData(String photoId, int mark) {
		ContentValues values = new ContentValues();
		values.put(KEY_PHOTO_ID, photoId);
		values.put(KEY_MARK, mark);
		// insert returns -1 on error, including a second row for an id that is already present, so
		// new marks go here and changed marks go through updatePhotoData.
		return db.insert(TABLE, null, values) != -1;
	}

	public boolean updatePhotoData(String photoId, int mark) {
		ContentValues values = new ContentValues();
		values.put(KEY_MARK, mark);
		// With the id as primary key, at most one row changes, so the result is false when the
		// photo has no row yet.
		return db.update(TABLE, values, KEY_PHOTO_ID + "=?", new String[] { photoId }) > 0;
	}

	private Cursor query(String photoId) {
		// Only the mark column is selected, so index 0 in the cursors above is the mark.
		return db.query(TABLE, new String[] { KEY_MARK }, KEY_PHOTO_ID + "=?",
				new String[] { photoId }, null, null, null);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_PHOTO_ID + " TEXT PRIMARY KEY, "
					+ KEY_MARK + " INTEGER NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
