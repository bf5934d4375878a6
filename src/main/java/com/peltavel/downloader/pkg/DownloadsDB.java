/*
 * Stores one row per download block (uri, index, file name, start and end point, block size) in a
 * single SQLite table. getDB hands out a static instance that the constructor registers and
 * close() clears. updateDownload is an upsert: it looks up the row _id by (uri, _index) with a
 * cached compiled statement, then inserts or updates. The helper builds the table by reflection
 * from DownloadFileBlockColumns, and a version change drops and rebuilds it, losing all rows.
 */
package com.peltavel.downloader.pkg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.util.Log;

import com.peltavel.downloader.pkg.DownloadsDB.DownloadsContentDBHelper.DownloadFileBlockColumns;

import java.lang.reflect.Field;

public class DownloadsDB
{

	private static final String TAG = DownloadsDB.class.getSimpleName();
	private static final String DATABASE_NAME = "DownloadsDB";
	private static final int DATABASE_VERSION = 7;

	/**
	 * Set by the constructor and cleared by close(), so getDB after close() builds a new helper.
	 */
	private static DownloadsDB mDownloadsDB = null;
	final SQLiteOpenHelper mHelper;
	SQLiteStatement mGetDownloadByIndex;

	/**
	 * Synchronized so that concurrent callers share one instance; the constructor stores itself as
	 * the cached instance.
	 */
	public static synchronized DownloadsDB getDB(Context context)
	{
		if (mDownloadsDB != null) {
			return mDownloadsDB;
		}
		return new DownloadsDB(context);
	}

	DownloadsDB(Context context) {
		mHelper = new DownloadsContentDBHelper(context);
		mDownloadsDB = this;
	}

	/**
	 * Compiled on first use and reused; callers clear the bindings before binding new values.
	 */
	private SQLiteStatement getDownloadByIndexStatement() {
		if (mGetDownloadByIndex == null) {
			mGetDownloadByIndex = mHelper.getReadableDatabase().compileStatement("SELECT _id FROM DownloadBlockColumns WHERE uri = ? AND _index = ? ");
		}
		return mGetDownloadByIndex;
	}

	public long getIDForDownloadBlock(DownloadBlock download) {
		return getIDByIndex(download.uri, download.index);
	}

	/**
	 * simpleQueryForLong throws SQLiteDoneException when no row matches, which leaves -1; when
	 * several rows match, the first row's id is returned.
	 */
	public long getIDByIndex(int uri, int idx) {
		SQLiteStatement s = getDownloadByIndexStatement();
		long id = -1L;
		s.clearBindings();
		s.bindLong(1, uri);
		s.bindLong(2, idx);
		try {
			id = s.simpleQueryForLong();
		} catch (SQLiteDoneException ex) {
		}
		return id;
	}

	/**
	 * The name column is UNIQUE, so at most one row matches; null means the file is not recorded.
	 */
	public DownloadBlock getDownloadInfoByFileName(String fileName) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			cur = db.query("DownloadBlockColumns",
					DownloadFileBlockColumns.DC_PROJECTION, "name = ?",
					new String[] { fileName }, null, null, null);
			if (cur != null && cur.moveToFirst()) {
				return getDownloadFileBlockFromCursor(cur);
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return null;
	}

	public void close() {
		if (mGetDownloadByIndex != null)
			mGetDownloadByIndex.close();
		mHelper.close();
		mDownloadsDB = null;
	}

	public boolean updateDownload(DownloadBlock download) {
		ContentValues values = new ContentValues();
		values.put(DownloadFileBlockColumns.URI, download.uri);
		values.put(DownloadFileBlockColumns.INDEX, download.index);
		values.put(DownloadFileBlockColumns.FILENAME, download.saveFile);
		values.put(DownloadFileBlockColumns.START_POINT, download.startpoint);
		values.put(DownloadFileBlockColumns.END_POINT, download.endpoint);
		values.put(DownloadFileBlockColumns.BLOCK_SIZE, download.blockSize);
		return updateDownload(download, values);
	}

	/**
	 * Uses the static instance. It returns true when an insert gets a row id or exactly one row is
	 * updated, and SQLite errors are printed and give false. A new (uri, index) whose file name
	 * already exists fails the UNIQUE insert and returns false.
	 */
	public boolean updateDownload(DownloadBlock download, ContentValues values) {
		long id;
		if (download == null) {
			id = -1L;
		} else {
			id = mDownloadsDB.getIDForDownloadBlock(download);
		}
		try {
			SQLiteDatabase db = mDownloadsDB.mHelper.getWritableDatabase();
			if (id == -1) {
				long rowid = db.insert(DownloadFileBlockColumns.TABLE_NAME, null, values);
				return -1 != rowid;
			} else {
				int rows = db.update(DownloadFileBlockColumns.TABLE_NAME, values, "DownloadBlockColumns._id = " + id, null);
				if (1 == rows) {
					return true;
				}
			}

		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads by fixed positions that follow DC_PROJECTION, so the cursor must come from a query
	 * using that projection.
	 */
	public static void setDownloadBlockFromCursor(DownloadBlock download, Cursor cur) {
		download.uri = cur.getInt(DownloadFileBlockColumns.URI_IDX);
		download.index = cur.getInt(DownloadFileBlockColumns.INDEX_IDX);
		download.saveFile = cur.getString(DownloadFileBlockColumns.FILENAME_IDX);
		download.startpoint = cur.getLong(DownloadFileBlockColumns.START_POINT_IDX);
		download.endpoint = cur.getLong(DownloadFileBlockColumns.END_POINT_IDX);
		download.blockSize = cur.getInt(DownloadFileBlockColumns.BLOCK_SIZE_IDX);
	}

	public DownloadBlock getDownloadFileBlockFromCursor(Cursor cur) {
		DownloadBlock download = new DownloadBlock();
		setDownloadBlockFromCursor(download, cur);
		return download;
	}

	/**
	 * Returns null, not an empty array, when the table has no rows.
	 */
	public DownloadBlock[] getDownloads() {
		DownloadBlock[] retInfos = null;
		SQLiteDatabase db = mDownloadsDB.mHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			cur = db.query(DownloadFileBlockColumns.TABLE_NAME,
					DownloadFileBlockColumns.DC_PROJECTION, null, null, null,
					null, null);
			if (cur != null && cur.moveToFirst()) {
				retInfos = new DownloadBlock[cur.getCount()];
				int idx = 0;
				do {
					retInfos[idx++] = getDownloadFileBlockFromCursor(cur);
				} while (cur.moveToNext());
			}
		} finally {
			if (cur != null)
				cur.close();
		}
		return retInfos;
	}

	protected static class DownloadsContentDBHelper extends SQLiteOpenHelper
	{
		public DownloadsContentDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Joins the name/type pairs and trims the last comma, e.g. {{"_id","INTEGER PRIMARY
		 * KEY"},{"uri","INTEGER"}} for T gives "CREATE TABLE T ( _id INTEGER PRIMARY KEY, uri
		 * INTEGER);".
		 */
		private String createTableQueryFromArray(String tableName,
				String[][] schema) {
			StringBuilder query = new StringBuilder();
			query.append("CREATE TABLE ");
			query.append(tableName);
			query.append(" (");
			int columnCount = schema.length;
			for (int i = 0; i < columnCount; i++) {
				String[] column = schema[i];
				query.append(' ').append(column[0]).append(' ')
						.append(column[1]).append(',');
			}
			// drop the trailing comma
			query.setLength(query.length() - 1);
			query.append(");");
			return query.toString();
		}

		/**
		 * Reads TABLE_NAME by reflection from each listed BaseColumns class; a failure is printed
		 * and that table is skipped.
		 */
		private void dropTables(SQLiteDatabase db) {
			for (Class<?> c : new Class[] { DownloadFileBlockColumns.class }) {
				if (BaseColumns.class.isAssignableFrom(c)) {
					String tableName;
					try {
						tableName = (String) c.getDeclaredField("TABLE_NAME")
								.get(null);
						db.execSQL("DROP TABLE IF EXISTS " + tableName);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		/**
		 * Each listed BaseColumns class must declare static SCHEMA and TABLE_NAME fields; if
		 * reading them fails, the stack trace is printed and no table is created.
		 */
		public void onCreate(SQLiteDatabase db) {
			String tableName;
			String[][] columnInfo;
			for (Class<?> c : new Class[] { DownloadFileBlockColumns.class }) {
				if (BaseColumns.class.isAssignableFrom(c)) {
					try {
						Field scheme_field = c.getDeclaredField("SCHEMA");
						Field tablename_field = c
								.getDeclaredField("TABLE_NAME");
						columnInfo = (String[][]) scheme_field.get(null);
						tableName = (String) tablename_field.get(null);
						db.execSQL(createTableQueryFromArray(tableName,
								columnInfo));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
			Log.w(DownloadsDB.class.getName(), "Upgrading database from version "
					+ oldVer + " to " + newVer
					+ ", which will destroy all old data");
			dropTables(db);
			onCreate(db);
		}

		public static class DownloadFileBlockColumns implements BaseColumns {
			public static final String TABLE_NAME = "DownloadBlockColumns";
			public static final String URI = "uri";
			public static final String START_POINT = "spoint";
			public static final String END_POINT = "epoint";
			public static final String INDEX = "_index";
			public static final String FILENAME = "name";
			public static final String BLOCK_SIZE = "bsize";
			/**
			 * Hides BaseColumns._ID with a table-qualified name, matching the qualified column
			 * used in the update's where clause.
			 */
			public static final String _ID = "DownloadBlockColumns._id";
			/**
			 * Drives table creation, so each name here must match a column constant above.
			 */
			public static final String SCHEMA[][] = { { "_id", "INTEGER PRIMARY KEY" },
												{ "uri", "INTEGER" }, 
												{ "_index", "INTEGER" },
												{ "name", "TEXT UNIQUE" }, 
												{ "spoint", "NUMERIC" }, 
												{ "epoint", "NUMERIC" },
												{ "bsize", "NUMERIC" } };
			/**
			 * The order of these names fixes the *_IDX positions below, so changing one means
			 * changing the other.
			 */
			private static final String [] DC_PROJECTION = new String[] { 
				"name", "uri" , "spoint", "epoint","bsize","_index"};
			private static final int FILENAME_IDX = 0;
			private static final int URI_IDX = 1;
			private static final int START_POINT_IDX = 2;
			private static final int END_POINT_IDX = 3;
			private static final int BLOCK_SIZE_IDX = 4;
			private static final int INDEX_IDX = 5;
		}
	}
}
