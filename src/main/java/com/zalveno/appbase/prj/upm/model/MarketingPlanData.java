/*
 * Reads the offered plans from the "data" array into PlanBiz entries, keeping those whose own
 * parse succeeds; each entry holds id, name, price, priority, type, logo path and description,
 * with -1 or "" for missing keys.
 */
package com.zalveno.appbase.prj.upm.model;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketingPlanData extends ModelBase {

	/**
	 * Not cleared between calls, so a second fromJson appends to the plans already held.
	 */
	List<PlanBiz> plans = new ArrayList<PlanBiz>();

	@Override
	public boolean fromJson(JSONObject jo) {
		if (super.fromJson(jo)) {
			JSONArray jaPlans = null;
			// When jo is null, jaPlans stays null, the loop is skipped and the list is left as it
			// was.
			if (jo != null) {
				jaPlans = jo.optJSONArray("data");
			}
			if (jaPlans != null && jaPlans.length() > 0) {
				for (int i = 0, length = jaPlans.length(); i < length; i++) {
					PlanBiz plan = new PlanBiz();
					if (plan.fromJson(jaPlans.optJSONObject(i))) {
						plans.add(plan);
					}
				}
			}
			return true;
		}
		return false;
	}

	public static class PlanBiz extends Model {

		private String planBizId; // 产品id
		private String name; // 产品名称
		private int price; // 价格
		private int priority; // 优先级
		private int type;
		private String logoPath; // logo地址
		private String description; // 描述

		@Override
		public boolean fromJson(JSONObject jo) {
			if (super.fromJson(jo)) {
				description = jo.optString("description", "");
				planBizId = jo.optString("planBizId", "");
				name = jo.optString("name", "");
				priority = jo.optInt("priority", -1);
				type = jo.optInt("type", -1);
				logoPath = jo.optString("logoPath", "");
				price = jo.optInt("price", -1);
				return true;
			}
			return false;
		}

	}
}
