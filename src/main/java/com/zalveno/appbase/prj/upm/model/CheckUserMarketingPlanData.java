/*
 * Reads a user's subscribed plans from the "subscribes" array, turning each element into a
 * GoodPlan and keeping those whose own parse succeeds. GoodPlan fills missing numbers with -1 and
 * missing strings with "", so callers can test those values instead of null.
 */
package com.zalveno.appbase.prj.upm.model;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckUserMarketingPlanData extends ModelBase {

	/**
	 * Not cleared by fromJson, so parsing a second response appends its plans after the ones
	 * already held.
	 */
	List<GoodPlan> plans = new ArrayList<GoodPlan>();

	@Override
	public boolean fromJson(JSONObject jo) {
		if (super.fromJson(jo)) {
			JSONArray jaPlans = jo.optJSONArray("subscribes");
			// A missing or empty array leaves the list as it was, and the method still returns
			// true because the base fields were read.
			if (jaPlans != null && jaPlans.length() > 0) {
				for (int i = 0, length = jaPlans.length(); i < length; i++) {
					GoodPlan plan = new GoodPlan();
					if (plan.fromJson(jaPlans.optJSONObject(i))) {
						plans.add(plan);
					}
				}
			}
			return true;

		}
		return false;
	}

	public static class GoodPlan extends Model {

		private String id;
		private long createTime;
		private String creator;
		private long effectTime;
		private long expireTime;
		private int payChannel;
		private int payType;
		private String indentBizId;
		private String modifier;
		private int price;
		private String siteId;
		private String subscriber;
		private long modifyTime;
		private String payOrderKey;
		private long payTime;
		private String planBizId;
		private String planName;
		private int status;

		@Override
		public boolean fromJson(JSONObject jo) {
			if (super.fromJson(jo)) {
				// Every key has an explicit default, -1 for times, channel, type, price and status
				// and "" for strings, so an absent value shows as -1 rather than 0.
				id = jo.optString("id", "");
				createTime = jo.optLong("createTime", -1);
				creator = jo.optString("creator", "");
				effectTime = jo.optLong("effectTime", -1);
				expireTime = jo.optLong("expireTime", -1);
				indentBizId = jo.optString("indentBizid", "");
				modifier = jo.optString("modifier", "");
				modifyTime = jo.optLong("modifyTime", -1);
				payChannel = jo.optInt("payChannel", -1);
				payOrderKey = jo.optString("payOrderKey", "");
				payTime = jo.optLong("payTime", -1);
				payType = jo.optInt("payType", -1);
				planBizId = jo.optString("planBizId", "");
				planName = jo.optString("planName", "");
				price = jo.optInt("price", -1);
				siteId = jo.optString("siteId", "");
				status = jo.optInt("status", -1);
				subscriber = jo.optString("subscriber", "");
				return true;
			}
			return false;
		}

	}
}
