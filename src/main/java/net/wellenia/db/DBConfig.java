/*
 * Gathers the names used by the play database: its file name and version, the table names, the
 * column names for the home, play history, download and image cache tables, and the column lists
 * used as query projections. It implements BaseColumns to take _ID, which the download projection
 * starts with. Several constants share a value; every pic constant, for example, is "pic", so one
 * column name serves more than one table.
 */
package net.wellenia.db;

import android.provider.BaseColumns;

public final class DBConfig implements BaseColumns{
	public static final String DB_Tag = "DB:";//数据库日志tag
	public static final String HOME_TABLE_NAME = "home";//首页表名
	public static final String HISTORY_TABLE_NAME = "playhistory";//播放记录表名
	/**
	 * SQLite table names ignore case, so this table and DB_TABLE_IMAGE_CACHE are the same table.
	 */
	public static final String IMAGE_CACHE_TABLE = "imageCache";//图片缓存表名
	public static final String PPLVIEDOWN_TABLE_NAME = "pplivedownload";//下载列表
	public final static String DATABASE_NAME = "paly.db";//数据库名
	public final static int DATABASE_VERSION = 1;
	public static final String DB_TABLE_IMAGE_CACHE="imagecache";//图片缓存列表
	
	/**
	 * Each entry matches one of the home column constants below.
	 */
	public static final String HOME_PROJECTION[] = new String[]{
			"cType",
			"cTitle",
			"pic",
			"linkUrl",
			"position",
			"sequence",
			"nodeId",
			"linkUrl1",
			"linkUrl2",
			"linkUrl3",
			"linkUrl4"
			};
	/**
	 * The last entry is the computed column limits: the seconds since CreatedTime, taken from the
	 * gap between julianday values times 86400 seconds per day. A row created one hour ago gives
	 * about 3600.
	 */
	public static final String HISTORY_PROJECTION[] = new String[]{
			 "info",
			 "jsonURL",
			 "number",
			 "pic",
			 "position",
			 "title",
			 "type",
			 "cId",
			 "duration",
			 "totalEpisodes",
			 "price",
			 "pdsd",
			 "description",
			 "CreatedTime",
			 " (julianday('now')*86400 -julianday(CreatedTime)*86400) as limits"
			};
	
	public static final String[] Sqlite_Tables=new String[4];
	
	public static final String HIS_CID="cId";
	public static final String PD_PIC="pic";
	public static final String PD_INFO = "info";
	public static final String PD_SAVENAME="savename";
	public static final String PD_TITLE = "title";
	public static final String PD_EPOSPDES = "Episode";
	public static final String PD_TOTALEPISODES = "totalEpisodes";
	public static final String PD_DOWNLOADURL = "url";
	public static final String PD_TOTALFILESIZE = "totalSize";
	public static final String PD_CID="cId";
	public static final String PD_CURRENTFILESIZE="curSize";
	public static final String PD_STATE="state";
	public static final String PD_JSONURL="jsonUrl";
	public static final String PD_HANDLE="handle";
	public static final String HIS_NUMBER="number";
	public static final String HIS_PDSD="pdsd";
	public static final String HIS_CreatedTime="CreatedTime";
	public static final String HIS_TOTALEPISODES="totalEpisodes";
	public static final String HIS_POSITION="position";
	public static final String HIS_TYPE="type";
	public static final String HIS_JSONURL="jsonURL";
	public static final String HIS_PRICE = "price";
	public static final String HIS_DURATION="duration";
	public static final String HIS_INFO="info";
	public static final String HIS_PIC = "pic";
	public static final String HIS_TILE = "title";
	public static final String HIS_DESCRIPTION = "description";
	public static final String NODEID = "nodeId";
	public static final String LEVEL = "level";
	public static final String CTYPE = "cType";
	public static final String CTITLE = "cTitle";
	public static final String PIC = "pic";
	public static final String LINKURL = "linkUrl";
	public static final String LINKURL1 = "linkUrl1";
	public static final String LINKURL2 = "linkUrl2";
	public static final String LINKURL3 = "linkUrl3";
	public static final String LINKURL4 = "linkUrl4";
	public static final String POSITION = "position";
	public static final String ORDER = "sequence";
	
	public static final String PICURL="picUrl";
	public static final String PICURL2="picUrl2";
	/**
	 * Holds the image bytes; saveImage stores them next to the path in the pic column, and
	 * getImage looks them up by that path.
	 */
	public static final String PICDATA="picdata";
	public static final String PARENTID = "parentId";
	public static final String ROOTID = "rootId";
	public static final String NODENAME = "nodeName";
	public static final String HEADER = "Header";
	public static final String RESPONSE = "Response";
	public static final String BODY="Body";
	
	/**
	 * Columns read from the download table, starting with BaseColumns._ID, whose value is "_id".
	 */
	public static final String DOWNLOAD_PROJECTION[] = new String[]{
			_ID,
			PD_CID,
			PD_CURRENTFILESIZE,
			PD_DOWNLOADURL,
			PD_EPOSPDES,
			PD_INFO,
			PD_PIC,
			PD_STATE,
			PD_TITLE,
			PD_TOTALEPISODES,
			PD_TOTALFILESIZE,
			PD_SAVENAME,
			PD_HANDLE,
			PD_JSONURL
			};
	
	/**
	 * Column in the image cache table that groups saved images; saveImage fills it and getImageUrl
	 * matches against it.
	 */
	public final static String PactName = "PactName";
	
}
