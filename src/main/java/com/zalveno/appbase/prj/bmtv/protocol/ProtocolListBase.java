/*
 * Adds paging to ProtocolBase: a page number and a page size are sent as parameters, and each page
 * is loaded by executing a copy made by the subclass rather than this object. hasNextPage compares
 * the pages read so far with the total that the subclass reports.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.prj.IProtocolList;

import java.util.Map;

public abstract class ProtocolListBase extends ProtocolBase implements IProtocolList {

    public ProtocolListBase(Context context, IProtocolConfig protocolConfig) {
        super(context, protocolConfig);
    }

    /**
     * Field initialisers run before this body, so the copied pageNo and pageSize replace the
     * defaults of 1 and 20.
     */
    public ProtocolListBase(ProtocolListBase other) {
        super(other);
        pageNo = other.pageNo;
        pageSize = other.pageSize;
    }

    protected int pageNo = 1;
    protected int pageSize = 20;

    public abstract int getTotalCount();

    public abstract ProtocolListBase copy();

    public void refresh(AppBaseHandler appBaseHandler) {
        loadPage(appBaseHandler, 1);
    }

    public void loadPage(AppBaseHandler appBaseHandler, int pageNo) {
        // The page number is set before copy() because the copy takes its paging values from this
        // object, and keeping it here lets loadNextPage add one to it.
        this.pageNo = pageNo;
        ProtocolListBase p = copy();
        p.execute(appBaseHandler);
    }

    public boolean hasNextPage() {
        // 总数未知时默认还有下一页
        if (getTotalCount() < 0)
            return true;
        // For example, pageSize 20, pageNo 2 and a total of 45 give 40 < 45, which is true; at
        // pageNo 3, 60 < 45 is false.
        return pageSize * pageNo < getTotalCount();
    }

    public void loadNextPage(AppBaseHandler appBaseHandler) {
        loadPage(appBaseHandler, pageNo + 1);
    }

    public int getPageNo() {
        return pageNo;
    }

    public ProtocolListBase setPageNo(int pageNo) {
        this.pageNo = pageNo;
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    public ProtocolListBase setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    @Override
    protected void addParams(Map<String, String> params) {
        // A value of -1 in either field leaves that parameter out of the request.
        if (-1 != pageNo)
            params.put("pageno", String.valueOf(pageNo));
        if (-1 != pageSize)
            params.put("pagesize", String.valueOf(pageSize));
    }

}
