/*
 * Requests an address QR code for the current user, the TV and a caller-set phone number, parsing
 * the reply into GetAddressQrCodeData.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetAddressQrCodeData;

import java.util.Map;

public class GetAddressQrCode extends ProtocolBase {
    private GetAddressQrCodeData model = new GetAddressQrCodeData();
    private String userPhone;
    /**
     * Holds 300 * 1000 = 300000 until setExpireTime runs; that call replaces it with its argument
     * plus the current time in milliseconds, so 300000 passed at time T gives T + 300000.
     */
    private long expireTime = 300 * 1000;

    public GetAddressQrCode(Context context, IProtocolConfig config) {
        super(context, config);
    }

    @Override
    public IModel getModel() {
        return model;
    }

    @Override
    public long getExpiryTime() {
        return expireTime;
    }

    @Override
    protected void addParams(Map<String, String> params) {
        params.put("userid", TVGetToken.getUserId(getContext()));
        params.put("tvid", getConfig().getClientId());
        // Null if setUserPhone was never called.
        params.put("userPhone", this.userPhone);
    }

    @Override
    protected String getMethodName() {
        return "GetAddressQrCode";
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime + System.currentTimeMillis();
    }

    public GetAddressQrCode setUserPhone(String userPhone) {
        this.userPhone = userPhone;
        return this;
    }
}
