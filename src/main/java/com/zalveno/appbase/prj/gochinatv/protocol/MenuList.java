/*
 * Builds the main menu request: it adds roleId to the base parameters, targets the menu list path
 * and returns one shared MenuListData for the reply.
 */
package com.zalveno.appbase.prj.gochinatv.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.gochinatv.model.MenuListData;

import java.util.Map;

/**
 * 获取主菜单
 * 
 */
public class MenuList extends ProtocolBase {
    /**
     * No member assigns it, so the request sends "0".
     */
    private int roleId;
    private MenuListData data = new MenuListData();

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = super.getRequestParams();
        params.put("roleId", String.valueOf(roleId));
        return params;
    }

    public MenuList(IProtocolConfig config) {
        super(config);
    }

    /**
     * The menu list is a JSON object (0), which MenuListData parses.
     */
    @Override
    public int getDataType() {
        return 0;
    }

    @Override
    public String getRequestUrl() {
        // The base URL must not end with '/', or the path would contain a double slash.
        return getConfig().getBaseUrl() + "/menu/menuList";
    }

    @Override
    public IModel getModel() {
        return data;
    }

}
