/*
 * Implements DbOperator over a DBApp instance: it stores image bytes in the image cache table and
 * writes bundles into named tables. The constructor opens the database at once, retrying up to
 * three times, and ifOpen reports whether that worked. Both close and clearImageCache close the
 * database and clear that flag.
 */
package net.wellenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class DBModel implements DbOperator {
	private static final String logTag = DBModel.class.getName();

	public static DbOperator newInstance(Context ctx) {
		return new DBModel(ctx);
	}

	private Context context;
	private DBApp db;
	private boolean opened;

	public DBModel(Context context) {
		super();
		this.opened = false;
		this.context = context;
		openDatabase();
	}

	/**
	 * Each value is read with getString, so any value that is not a String is stored as null,
	 * because Bundle.getString returns null for it.
	 */
	private void copyBundle(Bundle src, ContentValues dst) {
		String keys[] = new String[src.keySet().size()];
		src.keySet().toArray(keys);
		for (String k : keys) {
			dst.put(k, src.getString(k));
		}
	}

	@Override
	public void clearImageCache() {
		db.deleteAll(DBConfig.IMAGE_CACHE_TABLE);
		close();
		
	}

	@Override
	public void close() {
		if (null != db) {
			db.close();
		}
		opened = false;
	}

	/**
	 * With no where clause, every row of the table is deleted.
	 */
	public void emptyTable(String tableName) {
		db.deleteValue(tableName, null, null);
	}

	/**
	 * Returns the bytes of the first row saved under path, or null when there is none; the cursor
	 * is closed either way.
	 */
	@Override
	public byte[] getImage(String path) {
		byte[] pic=null;
		String[] wheres = { path };
		Cursor cursor=null;
		cursor = db.query(DBConfig.IMAGE_CACHE_TABLE, new String[]{DBConfig.PICDATA}, DBConfig.PIC+"=?", wheres, null);
		if (null!= cursor && cursor.moveToFirst()) {
			pic=cursor.getBlob(cursor.getColumnIndex(DBConfig.PICDATA));
		}
		if (null != cursor) {
			cursor.close();
		}
		return pic;
	}
	
	/**
	 * Collects the pic value of each row saved under pactName, in cursor order.
	 */
	public List getImageUrl(String pactName){
		String[] whereArgs={pactName};
		List<String> list=new ArrayList<String>();
		Cursor cursor=null;
		
		cursor = db.query(DBConfig.DB_TABLE_IMAGE_CACHE, new String[] {DBConfig.PIC,DBConfig.PICDATA}, DBConfig.PactName+"=?", whereArgs, null);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			String s=cursor.getString(cursor.getColumnIndex(DBConfig.PIC));
			list.add(s);
			cursor.moveToNext();
		}
		if (null != cursor) {
			cursor.close();
		}
		return list;
	}
	

	public String[] getTableField(String tableName) {
		String[] fieldName = null;
		Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + tableName + "\")",
				null);
		if (null != cursor && cursor.getCount() > 0) {
			fieldName = new String[cursor.getCount()];
			int i = 0;
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext(), i++) {
				fieldName[i] = cursor.getString(cursor.getColumnIndex("name"));
			}
		}
		if (null != cursor) {
			cursor.close();
		}
		return fieldName;
	}

	@Override
	public boolean ifOpen() {
		return opened;
	}

	/**
	 * Tries at most three times to construct DBApp and stops at the first success; if all three
	 * fail, db stays null and opened stays false.
	 */
	public void openDatabase() {
		try {
			int retry = 3;
			while (null == db && retry-- > 0) {
				try {
					db = new DBApp(context);
					opened = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The update carries no where clause, and the caller's bundle is emptied afterwards, so its
	 * contents cannot be reused.
	 */
	@Override
	public int saveBundle(String tablename, Bundle bundle) {
		int rowid = 0;
		ContentValues cv = new ContentValues();
		copyBundle(bundle, cv);
		rowid = (int) db.update(tablename, cv, null, null);

		bundle.clear();
		cv.clear();
		return rowid;
	}
	
	/**
	 * Returns true whatever the insert's outcome.
	 */
	@Override
	public boolean saveImage(String pactName,String path,byte[] b){
		ContentValues cv = new ContentValues();
		cv.put(DBConfig.PactName, pactName);
		cv.put(DBConfig.PIC, path);
		cv.put(DBConfig.PICDATA, b);
		db.insert(DBConfig.DB_TABLE_IMAGE_CACHE, cv);
		return true;
	}
}
