/*
 * Walks an XML pull stream from the helper's current event to the end of the document and builds a
 * list of Info entries, each with a start time and its Ad records. Start tags create an Info or an
 * Ad, or fill a field of the current one from the element's text. End tags append the finished
 * Info to the list, or the current Ad to the current Info's list. Any exception during the walk,
 * such as a non-numeric time, stops parsing and returns false; entries appended before it stay in
 * the list.
 */
package com.zalveno.appbase.prj.wasuplayer.model;

import com.zalveno.appbase.prj.XMLHelper;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class AdVideoData extends ModelBase{
	 
	/**
	 * Accumulates across calls, since nothing here clears it.
	 */
	private List<Info> infos = new ArrayList<Info>();
	 
	@Override
	public boolean fromXml(XMLHelper helper) {
		super.fromXml(helper);
		
		// Hold the element being built; each stays in use until the next matching start tag
		// replaces it.
		Info info = null;
		Info.Ad ad = null;
		try {
			int eventType = helper.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {			
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = helper.getName();
					if ("Info".equals(name)) {
						info = new Info();
					} else if ("StartTime".equals(name)) {
						// Only accepted inside an Info; Long.valueOf throws on text such as "12s",
						// which ends the parse.
						if(info != null)
							info.setStartTime(Long.valueOf(helper.nextText()));
					} else if("Ad".endsWith(name)){
						ad = new Info.Ad();
					} else if ("ID".equals(name)) {
						if(ad != null)
							ad.setId(helper.nextText());
					} else if ("VerID".equals(name)) {
						if(ad != null)
							ad.setVerId(helper.nextText());
					} else if ("VerSRC".equals(name)) {
						if(ad != null)
							ad.setVerSrc(helper.nextText());
					} else if ("PlaceID".equals(name)) {
						if(ad != null)
							ad.setPlaceId(helper.nextText());
					} else if ("PvURL".equals(name)) {
						if(ad != null)
							ad.setPvUrl(helper.nextText());
					} else if ("TimeURL".equals(name)) {
						if(ad != null)
							ad.setTimeUrl(helper.nextText());
					} else if ("PlayTime".equals(name)) {
						if(ad != null)
							ad.setPlayTime(Long.valueOf(helper.nextText()));
					}
					break;
				case XmlPullParser.END_TAG:
					name = helper.getName();
					// Only completed entries are listed, so an Info whose end tag never arrives is
					// dropped.
					if ("Info".equals(name) && info!=null) {
						infos.add(info);
					}else if("Ad".endsWith(name) && info!=null){
						info.getAds().add(ad);
					}
					break;
				}
				eventType = helper.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}


	public static class Info{
		private long startTime = 0;
		private List<Ad> ads = new ArrayList<Info.Ad>();
		public List<Ad> getAds() {
			return ads;
		}
		
		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}
		
		public static class Ad{
			private String id = "";
			private String verId = "";
			private String verSrc = "";
			private String placeId = "";
			private String pvUrl = "";
			private String timeUrl = "";
			private long playTime = 0;
			
			public void setId(String id) {
				this.id = id;
			}
			
			public void setVerId(String verId) {
				this.verId = verId;
			}
			
			public void setVerSrc(String verSrc) {
				this.verSrc = verSrc;
			}
			
			public void setPlaceId(String placeId) {
				this.placeId = placeId;
			}
			
			public void setPvUrl(String pvUrl) {
				this.pvUrl = pvUrl;
			}
			
			public void setTimeUrl(String timeUrl) {
				this.timeUrl = timeUrl;
			}
			
			public void setPlayTime(long playTime) {
				this.playTime = playTime;
			}
			
		}
	}
	
}
