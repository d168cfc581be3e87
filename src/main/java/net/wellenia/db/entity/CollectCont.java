package net.wellenia.db.entity;

import net.wellenia.db.annotation.IField;
import net.wellenia.db.annotation.IId;
import net.wellenia.db.annotation.ITable;

@ITable(name="collectcont")
public class CollectCont {
	
	/**
	 * The field keeps a lowercase c prefix, so the accessors are getcId and setcId; getcType and
	 * setcType follow the same pattern.
	 */
	@IField(notNull=true, title="cId")
	private String cId;
	private String imgUrl;
	private String title;
	private String playUrl;
	private String createTime;
	
	private String cType;
	
	/**
	 * Titled "p_id" rather than "_id" as in AppItem and Area, and not flagged notNull.
	 */
	@IField(title="p_id")
	@IId(auto = true)
    private int id;

	public CollectCont() {
		super();
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getId() {
		return id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getcId() {
		return cId;
	}

	public String getcType() {
		return cType;
	}
	
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public void setcType(String cType) {
		this.cType = cType;
	}
	

}
