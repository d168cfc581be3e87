/*
 * Holds one app download record as a plain bean with no logic beyond getters and setters.
 * Annotated fields carry column titles, and id is both titled "_id" and marked auto through IId.
 * Only id and downloadId set notNull.
 */
package net.wellenia.db.entity;

import net.wellenia.db.annotation.IField;
import net.wellenia.db.annotation.IId;
import net.wellenia.db.annotation.ITable;

@ITable(name = "AppItem")
public class AppItem {
	
	/**
	 * savePlace and time carry no IField annotation, unlike the titled fields around them.
	 */
	private String savePlace;
	@IField(title = "md5")
	private String md5;
	@IField(title = "name")
	private String name;
	private String time;
	@IField(title = "contentId")
	private String contentId;
	@IField(title = "downloadUrl")
	private String downloadUrl;
	/**
	 * The field keeps its underscore, so the accessors are getPackage_name and setPackage_name,
	 * and the title matches the field name exactly.
	 */
	@IField(title = "package_name")
	private String package_name;
	@IField(notNull = true, title = "_id")
	@IId(auto = true)
	private int id;
	@IField(notNull = true, title = "downloadId")
	private long downloadId;
	/**
	 * Starts at -1 rather than 0, so a new instance reports a status distinct from a zero code
	 * until setDownloadStatus is called; it has no IField annotation.
	 */
	private int downloadStatus = -1;

	public AppItem() {
		super();
	}

	public String getContentId() {
		return contentId;
	}
	
	public long getDownloadId() {
		return downloadId;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	public int getId() {
		return id;
	}
	
	public String getMd5() {
		return md5;
	}

	public String getName() {
		return name;
	}

	public String getPackage_name() {
		return package_name;
	}
	
	public String getSavePlace() {
		return savePlace;
	}

	public String getTime() {
		return time;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public void setSavePlace(String savePlace) {
		this.savePlace = savePlace;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
