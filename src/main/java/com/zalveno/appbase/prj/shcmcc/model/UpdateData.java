/*
 * Holds an update-check reply and decides whether it offers a newer version than the installed
 * app. fromXml walks pull events, storing RespCode, VersionNumber, UpgradeStrategy, VersionFileURL
 * and MD5. hasNewVersion then compares the stored version with the package's versionName, so
 * fromXml must run first. isForceUpdate reads the stored strategy. JSON input is rejected.
 */
package com.zalveno.appbase.prj.shcmcc.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.XMLHelper;
import com.zalveno.appbase.update.IUpdateModel;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Update reply; hasNewVersion and fromXml both treat RespCode 200 as the only success.
 */
public class UpdateData implements IModel, IUpdateModel{

	/**
	 * Starts at 0, so a reply without a RespCode element fails both fromXml and hasNewVersion.
	 */
	private int respCode = 0;
	private String version;
	private String description;
	private String versionFileUrl;
	private String md5;
	private String upgradeStrategy;
	
	@Override
	public String getDescription() {
		return this.description;
	}

	public boolean hasNewVersion(Context context) {
		if (this.respCode != 200) {
			return false;
		}
		
		try {
			// Flags 0 asks only for basic package info. An unknown package throws
			// NameNotFoundException, which is caught below and reported as no update.
			final String localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			final String newServerVersion = this.version;

			// 新的、旧的软件版本字符串都不尽相同，必须采取分开判断才能得出正确结果：
			final String[] strLocalVersion = localVersion.trim().split("\\.");
			// Unlike the local version, this is not trimmed here, because fromXml already trims it
			// when parsing.
			final String[] strNewServerVersion = newServerVersion.split("\\.");
			// Compares part by part over the local version's length, e.g. local 1.2.3 vs server
			// 1.3.0 gives 3 > 2, so true. Parts missing from the server version count as 0,
			// and a non-numeric part in either version means no update is reported.
			for (int i = 0, count = strLocalVersion.length; i < count; i++) {
				final int localVersionNum = Integer.valueOf(strLocalVersion[i]);
				final int serverVersionNum = i < strNewServerVersion.length ? Integer.valueOf(strNewServerVersion[i]) : 0;
				if (localVersionNum != serverVersionNum) {
					return serverVersionNum > localVersionNum;
				}
			}
			// Every local part matched. For example, local 1.2 against server 1.2.5 returns false,
			// because the loop runs over the local parts only and never reaches the server's extra
			// parts.
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;	
	}

	@Override
	public boolean isForceUpdate() {
		// True only when UpgradeStrategy, after trimming, is exactly 0. An absent value or any
		// other value gives false.
		return (null != this.upgradeStrategy && 
				"0".equals(this.upgradeStrategy.trim()));
	}

	public String getVersion() {
		return this.version;
	}

	public String getVersionFileUrl() {
		return this.versionFileUrl;
	}

	public String getMd5() {
		return this.md5;
	}

	@Override
	public boolean fromXml(XMLHelper helper) {
		if (null == helper) {
			return false;
		}
		
		try {
			int eventType = helper.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String name = helper.getName();
					if ("RespCode".equals(name)) {
						// A non-numeric RespCode throws NumberFormatException. Neither catch below
						// handles it, so it propagates out of fromXml.
						this.respCode = Integer.parseInt(helper.nextText());
					} else if("VersionNumber".equals(name)) {
						String versionNumber = helper.nextText();
						this.version = versionNumber;
						if (null == this.version || "".equals(this.version.trim())) {
							this.version = "0.0.0.0";
						}
						this.version = this.version.trim();
					} else if("UpgradeStrategy".equals(name)) {
						this.upgradeStrategy = helper.nextText();
					} else if("VersionFileURL".equals(name)) {
						this.versionFileUrl = helper.nextText();
					} else if("MD5".equals(name)) {
						this.md5 = helper.nextText();
					}
					break;
				case XmlPullParser.END_TAG:

					break;
				}
				eventType = helper.next();
			}
			// Parsed fields are kept even when this returns false, so they remain readable after a
			// non-200 reply.
			return (200 == this.respCode);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean fromJson(JSONObject jsonObj) {
		return false;
	}

	@Override
	public boolean fromJsonArray(JSONArray jsonArray) {
		return false;
	}

}
