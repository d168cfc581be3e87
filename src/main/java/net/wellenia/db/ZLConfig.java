/*
 * Settings shared by the ZL database classes: the version and name of the main database, the area
 * database name, and the entity classes listed for the tables. None of the fields are final, so
 * they can be changed at runtime.
 */
package net.wellenia.db;

import net.wellenia.db.entity.AppItem;
import net.wellenia.db.entity.CollectCont;
import net.wellenia.db.entity.EpgItem;
import net.wellenia.db.entity.ResultContent;

public final class ZLConfig {
	
	/**
	 * 数据库版本号
	 */
	public static int DATABASE_VERSION = 7;
	
	/**
	 * 数据库名称
	 */
	public static String DATABASE_NAME = "Wellenia.db";
	
	/**
	 * 数据库名称
	 */
	public static String AREA_DB_NAME = "areas.db";
	
	/**
	 * 数据表对应的实体类
	 */
	public static Class<?>[] TABLE_ENTITY = new Class[] {
		CollectCont.class,
		AppItem.class,
		ResultContent.class,
		EpgItem.class
	};
}
