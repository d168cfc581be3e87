/*
 * Reads a speed-up reply from XML. Once super.fromXml accepts a non-null helper, it walks pull
 * events to the end of the document and copies the text of the cpspID, Result, Description,
 * Signature and servicecode elements into fields. A null helper gives false, and any other outcome
 * gives true.
 */
package com.zalveno.appbase.prj.shcmcc.model;

import com.zalveno.appbase.prj.XMLHelper;

import org.xmlpull.v1.XmlPullParser;

public class FJSpeedupData extends Model {
	private String cpspId;
	private int result;
	private String description;
	private String signature;
	private String serviceCode;
	
	@Override
	public boolean fromXml(XMLHelper helper) {
		if(super.fromXml(helper)){
			try {
				int eventType = helper.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:

						break;
					case XmlPullParser.START_TAG:
						String name = helper.getName();
						if ("cpspID".endsWith(name)) {
							// nextText consumes the element text and leaves the parser on its end
							// tag, so the next() below continues after the element.
							cpspId = helper.nextText();
						} else if ("Result".equals(name)) {
							// A non-numeric Result throws, is caught below and leaves later fields
							// unparsed, yet fromXml still returns true.
							result = Integer.valueOf(helper.nextText());
						} else if ("Description".equals(name)) {
							description = helper.nextText();
						} else if ("Signature".equals(name)) {
							signature = helper.nextText();
						} else if ("servicecode".equals(name)){
							serviceCode = helper.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						helper.getName();
						break;
					}
					// Advancing after every event, including tags it ignores, is what moves the
					// loop toward END_DOCUMENT.
					eventType = helper.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;
	}
}
