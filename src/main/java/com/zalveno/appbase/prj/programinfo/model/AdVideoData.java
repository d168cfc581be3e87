/*
 * Walks an XML ad schedule with a pull parser and collects Ad entries: an Ad start tag begins a
 * new entry, known child tags fill its fields from their text, and the closing Ad tag appends it
 * to the list. Child tags met before any Ad start tag are ignored. moretime and lesstime treat
 * empty text as 0, while StartTime and PlayTime must hold integers. Any exception ends the walk
 * with false, and entries already appended stay in the list.
 */
package com.zalveno.appbase.prj.programinfo.model;

import android.text.TextUtils;

import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.prj.XMLHelper;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AdVideoData extends Model {
    /**
     * One scheduled ad; its fields are package-private, and when a tag is absent its int field
     * stays 0 and its string field stays null.
     */
    public static class Ad {
        int startTime;
        String id;
        String verType;
        String verId;
        String verSrc;
        String placeId;
        String pvUrl;
        int playTime;
        String timeUrl;
        int moreTime;
        int lessTime;
    }

    /**
     * Nothing clears this list, so parsing into the same object again appends further entries.
     */
    private List<Ad> ads = new ArrayList<AdVideoData.Ad>();

    @Override
    public boolean fromXml(XMLHelper xml) {
        if (super.fromXml(xml)) {
            try {
                // The walk starts at the parser's current event, whatever state super.fromXml left
                // it in, before calling next.
                int next = xml.getEventType();
                Ad ad = null;
                String name = "";
                while (next != XmlPullParser.END_DOCUMENT) {
                    switch (next) {
                    case XmlPullParser.START_TAG:
                        name = xml.getName();
                        if ("Ad".endsWith(name)) {
                            ad = new Ad();
                        } else if ("StartTime".equals(name)) {
                            if (ad != null) {
                                // Integer.valueOf throws NumberFormatException on empty or
                                // non-numeric text, which the catch below turns into false.
                                ad.startTime = Integer.valueOf(xml.nextText());
                            }
                        } else if ("ID".equals(name)) {
                            if (ad != null) {
                                ad.id = xml.nextText();
                            }
                        } else if ("VerTYPE".equals(name)) {
                            if (ad != null) {
                                ad.verType = xml.nextText();
                            }
                        } else if ("VerID".equals(name)) {
                            if (ad != null) {
                                ad.verId = xml.nextText();
                            }
                        } else if ("VerSRC".equals(name)) {
                            if (ad != null) {
                                ad.verSrc = xml.nextText();
                            }
                        } else if ("PlaceID".equals(name)) {
                            if (ad != null) {
                                ad.placeId = xml.nextText();
                            }
                        } else if ("PvURL".equals(name)) {
                            if (ad != null) {
                                ad.pvUrl = xml.nextText();
                            }
                        } else if ("PlayTime".equals(name)) {
                            if (ad != null) {
                                ad.playTime = Integer.valueOf(xml.nextText());
                            }
                        } else if ("TimeURL".equals(name)) {
                            if (ad != null) {
                                ad.timeUrl = xml.nextText();
                            }
                        } else if ("moretime".equals(name)) {
                            if (ad != null) {
                                String moreTime = xml.nextText();
                                // Empty text maps to 0 here; non-numeric text still throws.
                                ad.moreTime = TextUtils.isEmpty(moreTime) ? 0
                                        : Integer.valueOf(moreTime);
                            }
                        } else if ("lesstime".equals(name)) {
                            if (ad != null) {
                                String lessTime = xml.nextText();
                                ad.lessTime = TextUtils.isEmpty(lessTime) ? 0
                                        : Integer.valueOf(lessTime);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The current entry is added only when its closing Ad tag is reached.
                        if ("Ad".equals(xml.getName())) {
                            if (ad != null) {
                                ads.add(ad);
                            }
                        }
                        break;
                    }
                    next = xml.next();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
