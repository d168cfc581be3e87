/*
 * Holds one node of an EPG tree as a plain bean: nodeId names the node, while parentId and rootId
 * are strings that point to its parent and root. Only nodeId and the auto id titled "p_id" carry
 * IField; the other fields, including the int fields mindex and themetype, have no annotation.
 */
package net.wellenia.db.entity;

import net.wellenia.db.annotation.IField;
import net.wellenia.db.annotation.IId;
import net.wellenia.db.annotation.ITable;

@ITable(name = "EpgItem")
public class EpgItem {
    /**
     * Plain string with no annotation, read and written only through getRootId and setRootId.
     */
    private String rootId;
    @IField(notNull = true, title = "nodeId")
    private String nodeId;//对应子节点
    private String parentId;//对应父节点
    private String picUrl;
    private String linkUrl;
    private String nodeName;
    /**
     * Stored as epglevel but read and written through getLevel and setLevel, so the field name and
     * the accessor names differ.
     */
    private String epglevel;   
    /**
     * Likewise read and written through getIndex and setIndex rather than accessors named after
     * mindex.
     */
    private int mindex;
    private int themetype;   
    private String createTime;
    /**
     * Same "p_id" auto column layout as CollectCont, without notNull.
     */
    @IField(title="p_id")
	@IId(auto = true)
    private int id;

    public EpgItem() {
        super();
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return mindex;
    }

    public String getLevel() {
        return epglevel;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getRootId() {
        return rootId;
    }

    public int getThemetype() {
        return themetype;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The parameter name differs from the field, so the assignment needs no this qualifier.
     */
    public void setIndex(int index) {
        mindex = index;
    }

    public void setLevel(String level) {
        epglevel = level;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public void setThemetype(int themetype) {
        this.themetype = themetype;
    }

}
