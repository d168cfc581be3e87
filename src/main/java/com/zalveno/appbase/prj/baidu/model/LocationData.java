/*
 * Parses a location-lookup JSON response into process-wide static fields: the city, the location
 * reformatted with a '|' after the province part, and the province taken from that first part.
 * fromJson fills all three in a fixed order, because parseProvince reads the formatted location.
 * The getters serve them to any caller, and getLocation prefers a non-empty override set through
 * setOverrideLocation.
 */
package com.zalveno.appbase.prj.baidu.model;

import android.text.TextUtils;

import com.zalveno.appbase.prj.Model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationData extends Model {
    /**
     * Static, so every instance shares one value; a failed fromJson returns before any assignment
     * and leaves earlier values in place.
     */
    private static String location;
    private static String province;
    private static String city;

    public static String getCity() {
        return city;
    }

    public static String getProvince() {
        return province;
    }

    public static String getLocation() {
        if (overrideLocation != null && !"".equals(overrideLocation)) {
            return overrideLocation;
        }
        return location;
    }

    /**
     * 在“省”或“自治区”之后插入“|”，两者都没有时在开头插入“|”
     */
    private String formatLocation(String org) {
        StringBuilder builder = new StringBuilder();

        // 如果存在空格，截取空格前面的部分
        int index = org.indexOf(' ');
        if (index >= 0)
            org = org.substring(0, index);

        index = org.indexOf('省');
        // Example: "广东省深圳市 电信" is first cut at the space to "广东省深圳市", then split after 省 into
        // "广东省|深圳市".
        if (index >= 0) {
            builder.append(org, 0, index + 1);
            builder.append("|");
            org = org.substring(index + 1);
        } else if ((index = org.indexOf("自治区")) >= 0) {
            // 自治区
            builder.append(org, 0, index + "自治区".length());
            builder.append("|");
            org = org.substring(index + "自治区".length());
        } else {
            index = org.indexOf("");
            builder.append(org, 0, index);
            builder.append("|");
        }

        builder.append(org);
        return builder.toString();
    }

    /**
     * Takes the text between the province marker and the first 市. With neither 自治区 nor 省, the
     * pattern is just "(.+?)市", so "北京市" gives "北京". When nothing matches, group(1) throws and the
     * catch turns that into "".
     */
    private String parseCity(String location) {
        if (location == null || "".equals(location)) return "";

        if (location.contains("香港")) return "香港";
        if (location.contains("澳门")) return "澳门";

        String regex = "";
        if (location.contains("自治区")) {
            regex = "自治区";
        } else if (location.contains("省")) {
            regex = "省";
        }

        try {
            Pattern pattern = Pattern.compile(regex + "(.+?)市");
            Matcher matcher = pattern.matcher(location);
            matcher.find();
            return matcher.group(1);
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * 取格式化地址的第一段（去掉“自治区”）作为省份
     */
    private void parseProvince() {
        // "广东省|深圳市" gives "广东省", and "广西壮族自治区|南宁市" gives "广西壮族"; a leading '|' makes the first
        // part, and so the province, empty.
        String[] provinceArr = location.split("\\|");

        if (provinceArr.length > 0) province = provinceArr[0].replace("自治区", "");
    }

    private static String overrideLocation;

    public static void setOverrideLocation(String str) {
        overrideLocation = str;
    }

    @Override
    public boolean fromJson(JSONObject obj) {
        try {
            if (obj == null || (!"0".equals(obj.getString("status")))) {
                return false;
            }
            JSONArray arr = obj.getJSONArray("data");
            if (arr == null || arr.length() < 1)
                return false;
            String location = arr.getJSONObject(0).getString("location");
            if (TextUtils.isEmpty(location))
                return false;

            // parseCity gets the raw text, before the part after a space is cut off.
            LocationData.city = parseCity(location);
            LocationData.location = formatLocation(location);

            parseProvince();
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
