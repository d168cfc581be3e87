/*
 * Parses a consumption query into a reported count and a list of ConsumeRecord entries from the
 * "allset" array. Each record maps snake_case JSON keys onto its fields, and only records whose
 * parse returns true are kept.
 */
package com.zalveno.appbase.prj.upm.model;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumeQueryData extends ModelBase {
	/**
	 * Taken from the "count" key as sent; it is not derived from the number of records parsed.
	 */
	private int count;
	private List<ConsumeRecord> records = new ArrayList<ConsumeRecord>();

	@Override
	public boolean fromJson(JSONObject jo) {
		if (super.fromJson(jo)) {
			count = jo.optInt("count");
			JSONArray jaAllset = jo.optJSONArray("allset");
			// A missing or empty array leaves records unchanged and still returns true; the list
			// is never cleared, so repeated calls append.
			if (jaAllset != null && jaAllset.length() > 0) {
				for (int i = 0, length = jaAllset.length(); i < length; i++) {
					ConsumeRecord consumeRecord = new ConsumeRecord();
					if (consumeRecord.fromJson(jaAllset.optJSONObject(i))) {
						records.add(consumeRecord);
					}
				}
			}
			return true;
		}
		return false;
	}

	public static class ConsumeRecord extends Model {
		private int addNum;
		private int addType;
		private int callNum;
		private String cardNo;
		private String changePs;
		private long changeTime;
		private long createTime;
		private String deviceId;
		private String goodKey;
		private String goodName;
		private String recordId;
		private String orderKey;
		private String sourceKey;
		private String tvid;
		private int useNum;
		private String userKey;

		@Override
		public boolean fromJson(JSONObject jo) {
			if (super.fromJson(jo)) {
				// Missing counts and types become -1, missing times 0 and missing strings "";
				// recordId comes from the "id" key and userKey from the lower-case "userkey" key.
				addNum = jo.optInt("add_num", -1);
				addType = jo.optInt("add_type", -1);
				callNum = jo.optInt("call_num", -1);
				cardNo = jo.optString("card_no", "");
				changePs = jo.optString("change_ps", "");
				changeTime = jo.optLong("change_time", 0);
				createTime = jo.optLong("create_time", 0);
				deviceId = jo.optString("device_id", "");
				goodKey = jo.optString("good_key", "");
				goodName = jo.optString("good_name", "");
				recordId = jo.optString("id", "");
				orderKey = jo.optString("order_key", "");
				sourceKey = jo.optString("source_key", "");
				tvid = jo.optString("tvid", "");
				useNum = jo.optInt("use_num", -1);
				userKey = jo.optString("userkey", "");
				return true;
			}
			return false;
		}
	}
}
