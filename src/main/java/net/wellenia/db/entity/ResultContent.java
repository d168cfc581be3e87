/*
 * Serializable bean mapped to a table through ITable and IField. Several members are flagged
 * notInclude, namely the serialVersionUID, the two type constants, mHasVideo, contentid,
 * iconDrawable and size; the rest either carry a title or no annotation. isAppInstalled is the
 * only method with logic, querying the PackageManager obtained from the Wellenia singleton.
 */
package net.wellenia.db.entity;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.zalveno.qdguanghan.activity.Wellenia;

import java.io.Serializable;

import net.wellenia.db.annotation.IField;
import net.wellenia.db.annotation.IId;
import net.wellenia.db.annotation.ITable;

/**
 * 搜索结果的数据实体bean
 */
@ITable(name = "ResultContent")
public class ResultContent implements Serializable {
	/**
	 * Fixes the version of the serialized form, so changing it makes previously serialized
	 * instances fail to deserialize.
	 */
	@IField(notInclude = true)
	private static final long serialVersionUID = 4574975122378488752L;
	
	/**
	 * The annotation sits between the modifiers and the type, which Java accepts for field
	 * annotations.
	 */
	public static final @IField(notInclude = true)
	String ARG_SEARCH_RESULT_TYPE_LOCAL_APP = "333";// 本地应用内
	public static final @IField(notInclude = true)
	String ARG_SEARCH_RESULT_TYPE_ALL = "222";//全局搜索
	
	@IField(title = "isNew")
	private int isNew = 0;
	@IField(notNull = true, title = "_id")
	@IId(auto = true)
	private int idInDB;
	
	/**
	 * lastUpdateTime and packName carry no IField; their explicit null initializers equal the
	 * field defaults.
	 */
	private String lastUpdateTime = null;//最后更新时间
	
	private String packName = null;
	/**
	 * The only field flagged isCaseNotSensitive; it sets no title, so value and title keep their
	 * empty defaults.
	 */
	@IField(isCaseNotSensitive = true)
	private String pinyin = null;//拼音头
	@IField(title = "showType")
	private String showType;//显示样式
	
	/**
	 * Read and written as getHasVideo and setHasVideo; an int flag that starts at 0.
	 */
	@IField(notInclude = true)
	private int mHasVideo = 0; // 本地应用是否有配套的视频内容
	@IField(notInclude = true)
	private String contentid;
	/**
	 * Declared as CharSequence rather than String, so non-String text can be stored here; its
	 * column title is "name".
	 */
	@IField(title = "name")
	private CharSequence contentname;
	/**
	 * The accessors for this field are spelled getIconDrwable and setIconDrwable.
	 */
	@IField(notInclude = true)
	private Drawable iconDrawable;// 应用图标
	@IField(title = "type")
	private String contenttype;
	@IField(notInclude = true)
	private String size;

	public String getContentid() {
		return contentid;
	}

	public CharSequence getContentname() {
		return contentname;
	}

	public String getContenttype() {
		return contenttype;
	}

	public int getHasVideo() {
		return mHasVideo;
	}

	public Drawable getIconDrwable() {
		return iconDrawable;
	}

	public int getIsNew() {
		return isNew;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getPackName() {
		return packName;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getShowType() {
		return showType;
	}

	public String getSize() {
		return size;
	}

	/**
	 * 应用是否已安装
	 */
	public boolean isAppInstalled() {
		// getPackageInfo throws NameNotFoundException for a package that is not installed, which
		// maps to false; any other exception propagates to the caller.
		try {
			// The returned PackageInfo is discarded, because only whether the lookup succeeds
			// matters; flags 0 requests no extra detail.
			Wellenia.getInstance().getPackageManager().getPackageInfo(this.packName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public void setContentname(CharSequence contentname) {
		this.contentname = contentname;
	}

	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	public void setHasVideo(int hasVideo) {
		this.mHasVideo = hasVideo;
	}

	public void setIconDrwable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public void setSize(String size) {
		this.size = size;
	}

}
