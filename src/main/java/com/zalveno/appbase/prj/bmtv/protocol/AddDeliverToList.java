/*
 * Builds the "AddDeliverToList" request for adding or editing a delivery address. Callers chain
 * setOption, setUserPhone, setOldFullAddress and setDeliverToList before the request runs, since
 * addParams reads those fields when it fills the parameter map. The TV ID comes from the config
 * and the user ID from TVGetToken; the reply is parsed into a plain ModelBase, so only the result
 * code and description come back.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.ModelBase;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;

import java.util.Map;

public class AddDeliverToList extends ProtocolBase {
    private ModelBase model = new ModelBase();
    private String userPhone;
    /**
     * Stays "add" unless setOption changes it; only "edit" makes addParams send oldFullAddress.
     */
    private String option = "add";
    private UserInfoData.DeliverToList deliverToList;
    private String oldFullAddress = "";

    public AddDeliverToList(Context context, IProtocolConfig config) {
        super(context, config);
    }

    @Override
    public IModel getModel() {
        return model;
    }

    @Override
    public long getExpiryTime() {
        return -1;
    }

    @Override
    protected String getMethodName() {
        return "AddDeliverToList";
    }

    @Override
    protected void addParams(Map<String, String> params) {
        params.put("tvid", getConfig().getClientId());
        params.put("userPhone", this.userPhone);
        params.put("option", this.option);
        params.put("userid", TVGetToken.getUserId(getContext()));
        if ("edit".equals(this.option)) {
            params.put("oldFullAddress", this.oldFullAddress);
        }
        // With no address set, only tvid, userPhone, option, userid and, for edit, oldFullAddress
        // are sent.
        if (deliverToList != null) {
            params.put("recipient", deliverToList.getRecipient());
            params.put("phone", deliverToList.getPhone());
            params.put("province", deliverToList.getProvince());
            params.put("city", deliverToList.getCity());
            params.put("area", deliverToList.getArea());
            params.put("street", deliverToList.getStreet());
            // The boolean goes out as "1" or "0".
            params.put("isDefault", deliverToList.isDefault() ? "1" : "0");
        }
    }

    public String getAddressText() {
        // Region text of the set address, such as "PCAS" from its four parts, or "" when no
        // address is set.
        return deliverToList != null ? deliverToList.getRegion() : "";
    }

    public String getOption() {
        return this.option;
    }

    public AddDeliverToList setOption(String option) {
        this.option = option;
        return this;
    }

    public AddDeliverToList setOldFullAddress(String oldFullAddress) {
        this.oldFullAddress = oldFullAddress;
        return this;
    }

    public AddDeliverToList setUserPhone(String userPhone) {
        this.userPhone = userPhone;
        return this;
    }

    public AddDeliverToList setDeliverToList(UserInfoData.DeliverToList deliverToList) {
        this.deliverToList = deliverToList;
        return this;
    }
}
