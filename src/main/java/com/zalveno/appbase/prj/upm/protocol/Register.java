/*
 * Builds the device registration request to base URL + "/um" under message type "1101001". It
 * forces encrypt version "0", so its body and reply stay plain JSON and its V header is "0"
 * whatever key is saved. Chainable setters fill the device fields before the request is built.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.RegisterData;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends ProtocolBase {

	/**
	 * Fields start as "" (and memSize as -1), so every key appears in the JSON even when no setter
	 * was called.
	 */
	private String device = "";
	private long memSize = -1;
	private String chip = "";
	private String wifiMac = "";
	private String eth0Mac = "";
	private String cpuSerial = "";
	private String androidVersion = "";
	private String appName = "";
	private String appVersion = "";
	/**
	 * sdkVersion, reserved and login have no setter here, so they are always sent as "1.0", "" and
	 * false.
	 */
	private String sdkVersion = "1.0";
	private String manufacturer = "";
	private String registerIp = "";
	private String reserved = "";
	private boolean login = false;

	/**
	 * Created eagerly, so getModel never returns null for this request.
	 */
	private RegisterData data = new RegisterData();

	public Register(Context context, IUpmProtocolConfig config) {
		super(context, config);
	}

	@Override
	public IModel getModel() {
		return data;
	}

    /**
     * Because of this override, encrypt and decrypt are never called, so registration works before
     * any public key has been saved.
     */
    @Override
    protected String getEncryptVersion() {
        return "0";
    }

	@Override
	public String getRequestUrl() {
		return config.getBaseUrl() + "/um";
	}

	@Override
	protected String getMessageType() {
		return "1101001";
	}

    @Override
    protected void fillParams(JSONObject json) {
        try {
            json.put("device", device);
            json.put("tvId", config.getTvId());
            // memSize goes out as a JSON number (-1 when unset) and login as a JSON boolean, while
            // the other fields go out as strings.
            json.put("memSize", memSize);
            json.put("chip", chip);
            json.put("wifiMac", wifiMac);
            json.put("eth0Mac", eth0Mac);
            json.put("cpuSerial", cpuSerial);
            json.put("androidV", androidVersion);
            json.put("appName", appName);
            json.put("appV", appVersion);
            json.put("sdkV", sdkVersion);
            json.put("manufacturer", manufacturer);
            json.put("registerIp", registerIp);
            json.put("reserved", reserved);
            json.put("login", login);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public Register setDevice(String device) {
		this.device = device;
		return this;
	}

	public Register setMemSize(long memSize) {
		this.memSize = memSize;
		return this;
	}

	public Register setChip(String chip) {
		this.chip = chip;
		return this;
	}

	public Register setWifiMac(String wifiMac) {
		this.wifiMac = wifiMac;
		return this;
	}

	public Register setEth0Mac(String eth0Mac) {
		this.eth0Mac = eth0Mac;
		return this;
	}

	public Register setCpuSerial(String cpuSerial) {
		this.cpuSerial = cpuSerial;
		return this;
	}

	public Register setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
		return this;
	}

	public Register setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	public Register setAppVersion(String appVersion) {
		this.appVersion = appVersion;
		return this;
	}

	public Register setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
		return this;
	}

	public Register setRegisterIp(String registerIp) {
		this.registerIp = registerIp;
		return this;
	}
}
