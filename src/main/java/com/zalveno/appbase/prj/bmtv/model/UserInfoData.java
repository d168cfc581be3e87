/*
 * Turns a user-profile reply into profile strings and a list of delivery addresses. fromJson runs
 * the base envelope checks, copies eleven profile keys from the body, then hands the body's
 * "deliverToList" array to parseDeliverToList, which builds one DeliverToList per entry. Each
 * DeliverToList reads a flat address object and can join its region parts into one string;
 * AddDeliverToList reads its getters to build request parameters.
 */
package com.zalveno.appbase.prj.bmtv.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoData extends ModelBase {
    /**
     * Profile fields stay null until a parse reaches a body; after that a missing key reads as "".
     */
    private String id;
    private String account;
    private String nickName;
    private String userId;
    private String name;
    private String gender;
    private String birthday;
    private String age;
    private String membership;
    private String idCard;
    private String phone;
    /**
     * Null until a reply carries a non-empty "deliverToList" array.
     */
    private List<DeliverToList> deliverToList;

    /**
     * An absent or empty array leaves deliverToList as it was, null on a first parse; otherwise a
     * fresh list replaces it. Entries are skipped when their fromJson returns false, though
     * DeliverToList.fromJson always returns true.
     */
    private void parseDeliverToList(final JSONArray jsonArray) {
        if (jsonArray != null) {
            int len = jsonArray.length();
            if (len > 0) {
                deliverToList = new ArrayList<UserInfoData.DeliverToList>();
                JSONObject contentJson = null;
                for (int i = 0; i < len; i++) {
                    contentJson = jsonArray.optJSONObject(i);
                    DeliverToList item = new DeliverToList();
                    if (item.fromJson(contentJson)) {
                        deliverToList.add(item);
                    }

                }
            }
        }
    }

    @Override
    public boolean fromJson(final JSONObject json) {
        if (!super.fromJson(json))
            return false;
        JSONObject response = json.optJSONObject("response");
        if (response == null)
            return false;
        JSONObject body = response.optJSONObject("body");
        if (body != null) {
            id = body.optString("id");
            account = body.optString("account");
            nickName = body.optString("nickName");
            userId = body.optString("userId");
            name = body.optString("name");
            gender = body.optString("gender");
            birthday = body.optString("birthday");
            age = body.optString("age");
            membership = body.optString("membership");
            idCard = body.optString("idCard");
            phone = body.optString("phone");
            parseDeliverToList(body.optJSONArray("deliverToList"));
        }
        return true;
    }

    public List<DeliverToList> getDeliverToList() {
        return deliverToList;
    }

    public String getPhone() {
        return this.phone;
    }

    /**
     * One delivery address read from a flat JSON object; it extends ModelBase, but its fromJson
     * skips super.fromJson, so no envelope check runs and code, desc and the client IP are left
     * alone.
     */
    public static class DeliverToList extends ModelBase implements Serializable {
        private String province;
        private String city;
        private String area;
        private String street;
        private String postcode;
        private String recipient;
        private String phone;
        private String deliverMethod;
        private String defaultAddress;
        private String fullAddressString;
        private boolean isDefault = false;

        @Override
        public boolean fromJson(JSONObject json) {
            // Keys are read straight from the given object; a missing string key gives "" and a
            // missing "isDefault" gives false.
            this.province = json.optString("province");
            this.city = json.optString("city");
            this.area = json.optString("area");
            this.street = json.optString("street");
            this.postcode = json.optString("postcode");
            this.recipient = json.optString("recipient");
            this.phone = json.optString("phone");
            this.deliverMethod = json.optString("deliverMethod");
            this.defaultAddress = json.optString("defaultAddress");
            this.fullAddressString = json.optString("fullAddressString");
            this.isDefault = json.optBoolean("isDefault");
            return true;
        }

        /**
         * Joins province, city, area and street with no separator, leaving out null or empty
         * parts: "P", "", "A", "S" yields "PAS". Returns "" when all four are empty.
         */
        public String getRegion() {
            StringBuilder rtn = new StringBuilder();
            if (!TextUtils.isEmpty(this.province)) {
                rtn.append(this.province);
            }
            if (!TextUtils.isEmpty(this.city)) {
                rtn.append(this.city);
            }
            if (!TextUtils.isEmpty(this.area)) {
                rtn.append(this.area);
            }
            if (!TextUtils.isEmpty(this.street)) {
                rtn.append(this.street);
            }
            return rtn.toString();
        }

        public String getArea() {
            return area;
        }

        public String getCity() {
            return city;
        }

        public String getFullAddressString() {
            return fullAddressString;
        }

        public String getPhone() {
            return phone;
        }

        public String getPostcode() {
            return postcode;
        }

        public String getProvince() {
            return province;
        }

        public String getRecipient() {
            return recipient;
        }

        public String getStreet() {
            return street;
        }

        public boolean isDefault() {
            return isDefault;
        }

        /**
         * Setters change only this copy; postcode, fullAddressString and the other fields have no
         * setter, so getRegion follows these changes while getFullAddressString does not.
         */
        public void setArea(String area) {
            this.area = area;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setDefault(boolean aDefault) {
            isDefault = aDefault;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setRecipient(String recipient) {
            this.recipient = recipient;
        }

        public void setStreet(String street) {
            this.street = street;
        }
    }
}
