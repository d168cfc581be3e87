/*
 * Parses a VIP-check reply from the user server into a VIP flag and a card number.
 */
package com.zalveno.appbase.prj.boss.user.model;

import org.json.JSONObject;

public class BossVIPData extends ModelBase{
	@Override
	public boolean fromJson(JSONObject root) {
		// Only an isVip of 2 marks a VIP; a missing field defaults to 1 and reads as non-VIP.
		if (super.fromJson(root)) {
			// 注意：返回的isVip为1 ，就是非vip用户，反之，为vip用户
			vip = root.optInt("isVip", 1) == 2;
			cardNo = root.optString("cardNo");
            return true;
		}
		return false;
	}
	
	/**
	 * A result of 1 or 2 counts as valid; the base default for a missing field fails this.
	 */
	public boolean isValid() {
		return 1 == getResult() || 2 == getResult();
	}
	
	public String getCardNo(){
		return cardNo;
	}
	
	public boolean isVip(){
		return vip;
	}
	
	private boolean vip;
	private String cardNo;
}
