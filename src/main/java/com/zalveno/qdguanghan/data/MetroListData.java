/*
 * Holds one page section: the content list from the server plus display attributes (title, menu,
 * view type, total, flags) set by whoever builds the page. The offset is a handoff cursor.
 * getRemainingContents returns the part of the list after it, and updateOffset moves it to the
 * current end. Calling them in that order after each page load yields each content once. The bulk
 * setters for content type, source and cell config walk the whole list as it is now, so contents
 * added later need them applied again.
 */
package com.zalveno.qdguanghan.data;

import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One section of a page: a content list with its title, its menu and the view type that shows it.
 * The offset counts the contents already handed to a view, so a list that grows by pages hands
 * over only its new contents.
 */
public class MetroListData extends Model {
    private GetContentListData listData;
    private GetMenuData.Menu menu;
    /**
     * Starts empty rather than null, so callers can show the title without a null check.
     */
    private String title = "";
    private int viewType;
    private int total;
    private int offset = 0;
    private boolean hasMore = false;
    private boolean ready = false;
    private boolean selected = false;

    public MetroListData() {
        this(new GetContentListData());
    }

    public MetroListData(GetContentListData listData) {
        this.listData = listData;
    }

    public GetContentListData getListData() {
        return listData;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public GetMenuData.Menu getMenu() {
        return menu;
    }

    public void setMenu(GetMenuData.Menu menu) {
        this.menu = menu;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * The contents not yet handed over.
     */
    public List<GetContentListData.Content> getRemainingContents() {
        List<GetContentListData.Content> contents = listData.getContentList();
        // The min clamps an offset beyond the end to the end. For example, an offset of 20 on a
        // list of 12 gives an empty list instead of an exception. The result is a subList view
        // backed by the list getContentList returned, so a structural change to that list before
        // the view is used invalidates it.
        return contents.subList(Math.min(offset, contents.size()), contents.size());
    }

    /**
     * Marks every content as handed over.
     */
    public void updateOffset() {
        // Example: after a first page of 10 contents the offset is 10. When a second page brings
        // the list to 20, getRemainingContents gives contents 10 to 19, and this call then sets
        // the offset to 20.
        offset = listData.getContentList().size();
    }

    /**
     * Gives every content the type the section shows it as.
     */
    public void setContentType(ContentBase.ContentType contentType) {
        for (GetContentListData.Content content : listData.getContentList()) {
            content.setContentType(contentType);
        }
    }

    /**
     * Tags every content with where it comes from, e.g. "NEW_LIVE#menuid".
     */
    public void setContentsSource(String source) {
        for (GetContentListData.Content content : listData.getContentList()) {
            content.setSourceType(source);
        }
    }

    /**
     * Gives each content the cell of the layout that bears its id.
     */
    public void parseCells() {
        // A missing layout, or a layout without a cells array, leaves every content's cell config
        // unchanged.
        JSONArray cells = listData.getLayoutJson() == null ? null : listData.getLayoutJson().optJSONArray("cells");
        for (int i = 0; cells != null && i < cells.length(); i++) {
            JSONObject cell = cells.optJSONObject(i);
            for (GetContentListData.Content content : listData.getContentList()) {
                // Every content whose id matches gets the cell. If two cells share an id, the
                // later one wins because it is set last. The cost is the number of cells times the
                // number of contents.
                if (cell != null && cell.optString("id").equals(content.getContentId())) {
                    content.setCellConfig(cell);
                }
            }
        }
    }
}
