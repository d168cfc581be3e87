/*
 * Lazily creates a single ZLSQLite for the area database, passing Wellenia's app context, the area
 * database name, null and 107; getInstance is not synchronized.
 */
package net.wellenia.db;

import com.zalveno.qdguanghan.activity.Wellenia;

public class ZLAreaSQLite extends ZLSQLite {
	private static ZLAreaSQLite instance = null ;
	
	private ZLAreaSQLite() {
		super(Wellenia.appContext, ZLConfig.AREA_DB_NAME, null, 107);
	}

	public static ZLAreaSQLite getInstance(){
		if(instance == null){
			instance = new ZLAreaSQLite() ;
		}
		return instance ;
	}
}
