/*
 * Builds the "AddUserOrder" request from a content ID, a count and delivery details set through
 * chained setters. addParams copies all ten fields into the parameter map under their request
 * names, so each setter must run before the request does, or null is put for that key. The reply
 * is parsed into a plain ModelBase, giving only the result code and description, and the expiry is
 * whatever ProtocolBase defines.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.ModelBase;

import java.util.Map;

public class AddUserOrder extends ProtocolBase {
    /**
     * One ModelBase per request object, so a reused AddUserOrder parses every reply into the same
     * model.
     */
    private ModelBase model = new ModelBase();
    private String contentId;
    /**
     * Kept as text; the caller formats the number, so setCount("2") sends count=2.
     */
    private String count;
    private String userPhone;
    private String province;
    private String city;
    private String area;
    private String street;
    private String postcode;
    private String phone;
    private String recipient;

    public AddUserOrder(Context context, IProtocolConfig config) {
        super(context, config);
    }

    @Override
    public IModel getModel() {
        return model;
    }

    @Override
    protected void addParams(Map<String, String> params) {
        // Request names differ from field names in places: contentId goes out as "contentid",
        // while userPhone keeps its camel case.
        params.put("contentid", this.contentId);
        params.put("count", this.count);
        params.put("userPhone", this.userPhone);
        params.put("province", this.province);
        params.put("city", this.city);
        params.put("area", this.area);
        params.put("street", this.street);
        params.put("postcode", this.postcode);
        params.put("phone", this.phone);
        params.put("recipient", this.recipient);
    }

    @Override
    protected String getMethodName() {
        return "AddUserOrder";
    }

    public AddUserOrder setArea(String area) {
        this.area = area;
        return this;
    }

    public AddUserOrder setCity(String city) {
        this.city = city;
        return this;
    }

    public AddUserOrder setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public AddUserOrder setCount(String count) {
        this.count = count;
        return this;
    }

    public AddUserOrder setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public AddUserOrder setPostcode(String postcode) {
        this.postcode = postcode;
        return this;
    }

    public AddUserOrder setProvince(String province) {
        this.province = province;
        return this;
    }

    public AddUserOrder setRecipient(String recipient) {
        this.recipient = recipient;
        return this;
    }

    public AddUserOrder setStreet(String street) {
        this.street = street;
        return this;
    }

    public AddUserOrder setUserPhone(String userPhone) {
        this.userPhone = userPhone;
        return this;
    }
}
