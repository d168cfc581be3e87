/*
 * Wraps an Android pull parser fed from an XML string, exposing the event, name and advance calls
 * a model's fromXml uses to walk it.
 */
package com.zalveno.appbase.prj;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLHelper {
    /**
     * A new parser for each instance, so each helper walks one document forward once.
     */
    private XmlPullParser parser = Xml.newPullParser();

    public XMLHelper(String xmlSource) throws XmlPullParserException {
        parser.setInput(new StringReader(xmlSource));
    }

    public int getEventType() throws XmlPullParserException {
        return parser.getEventType();
    }

    public String getName() {
        return parser.getName();
    }

    public int next() throws IOException, XmlPullParserException {
        return parser.next();
    }

    public String nextText() throws IOException, XmlPullParserException {
        return parser.nextText();
    }
}
