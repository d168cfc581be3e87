/*
 * Serves one SQLite table through the content-provider calls, addressing either the whole table or
 * a single row by its numeric id. Every call first maps its URI through match, which rejects any
 * other URI; where and whereArgs then fold a row URI's id into the caller's selection, so query,
 * update and delete share one path to the database. Writes notify observers only when something
 * changed, and query cursors watch the URI they were read through.
 */
package com.zalveno.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalveno.download.db.DownloadDatabaseHelper;

/**
 * The downloads table of DownloadDatabaseHelper, at Downloads.Impl.CONTENT_URI (all rows) and
 * CONTENT_URI/&lt;_id&gt; (one row). Every change is notified on the URI it was made through, which
 * DownloadService observes.
 */
public class DownloadProvider extends ContentProvider {

	private static final String TABLE = "downloads";
	private static final int DOWNLOADS = 1;
	private static final int DOWNLOADS_ID = 2;

	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(Downloads.Impl.AUTHORITY, "downloads", DOWNLOADS);
		// The # wildcard matches digits only, so downloads/7 gets DOWNLOADS_ID while downloads/abc
		// matches nothing and is rejected by match.
		uriMatcher.addURI(Downloads.Impl.AUTHORITY, "downloads/#", DOWNLOADS_ID);
	}

	private DownloadDatabaseHelper openHelper;

	@Override
	public boolean onCreate() {
		openHelper = new DownloadDatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// match has already thrown for an unknown URI, so anything that is not the whole table is
		// a single row.
		return match(uri) == DOWNLOADS ? "vnd.android.cursor.dir/download" : "vnd.android.cursor.item/download";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		Cursor cursor = openHelper.getReadableDatabase().query(TABLE, projection, where(match, selection),
				whereArgs(match, uri, selectionArgs), null, null, sortOrder);
		// Registers the cursor for change notices on the URI it was read through, so the
		// notifyChange calls in insert, update and delete reach its observers.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (match(uri) != DOWNLOADS) {
			throw new IllegalArgumentException("cannot insert into " + uri);
		}
		long id = openHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLite returns -1 when it refuses the row; the caller then gets null and no observer is
		// notified.
		if (id == -1) {
			return null;
		}
		notifyChange(uri);
		// Built from CONTENT_URI and the new id, e.g. id 7 gives downloads/7, the row URI that
		// query, update and delete accept.
		return ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		SQLiteDatabase db = openHelper.getWritableDatabase();
		int count = db.update(TABLE, values, where(match, selection), whereArgs(match, uri, selectionArgs));
		// A selection that matched no rows changed nothing, so no observer is woken.
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = openHelper.getWritableDatabase().delete(TABLE, where(match, selection), whereArgs(match, uri, selectionArgs));
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	private int match(Uri uri) {
		int match = uriMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("unknown URI " + uri);
		}
		return match;
	}

	/**
	 * A row URI adds "_id = ?" to the caller's selection.
	 */
	private String where(int match, String selection) {
		if (match == DOWNLOADS) {
			return selection;
		}
		// For example downloads/7 with selection "status = ?" gives "_id = ? AND (status = ?)";
		// the parentheses keep an OR in the caller's selection from escaping the id test.
		return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	private String[] whereArgs(int match, Uri uri, String[] selectionArgs) {
		if (match == DOWNLOADS) {
			return selectionArgs;
		}
		// The id must be the first argument because its placeholder leads the clause built by
		// where; the caller's arguments follow, e.g. downloads/7 with {"200"} gives {"7", "200"}.
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		args[0] = uri.getLastPathSegment();
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}
}
