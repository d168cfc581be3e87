package appbase.server;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in of the ad server (replaces the ad-link address that Ads.requestAdVideo is given and the
 * system property wasuplayer.ad.url, and the ad-video address the links name). Data:
 * ads.json (the ad links of each ad type, the video ads of each program). GET
 * .../DeskData?type=T answers the links of type T as JSON, their paths made absolute on this
 * server; GET /XmlData/AdVideo;userid=..;programid=..;ct=xml answers the program's ads as XML.
 * An unknown type or program, or ct other than xml, is 404.
 */
public class AdServer extends StandIn {
    public AdServer() throws Exception {
        super("ads.json");
    }

    @Override
    protected void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (path.endsWith("/DeskData") && query != null && query.startsWith("type=")) {
            JSONObject links = data.getJSONObject("links").optJSONObject(query.substring(5));
            if (links == null) {
                sendNotFound(exchange);
                return;
            }
            JSONObject answer = new JSONObject();
            for (Iterator<String> groups = links.keys(); groups.hasNext(); ) {
                String group = groups.next();
                JSONObject absolute = new JSONObject();
                for (Iterator<String> names = links.getJSONObject(group).keys(); names.hasNext(); ) {
                    String name = names.next();
                    absolute.put(name, url() + links.getJSONObject(group).getString(name));
                }
                answer.put(group, absolute);
            }
            sendJson(exchange, answer);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        String[] parts = path.split(";");
        for (int i = 1; i < parts.length; i++) {
            String[] keyValue = parts[i].split("=", 2);
            params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        JSONArray ads = data.getJSONObject("programs").optJSONArray(String.valueOf(params.get("programid")));
        if (!parts[0].equals("/XmlData/AdVideo") || ads == null || !"xml".equals(params.get("ct"))) {
            sendNotFound(exchange);
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><AdVideo>");
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            xml.append("<Ad>");
            for (Iterator<String> names = ad.keys(); names.hasNext(); ) {
                String name = names.next();
                String value = name.equals("VerSRC") ? url() + ad.getString(name) : ad.getString(name);
                xml.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
            }
            xml.append("</Ad>");
        }
        send(exchange, 200, "text/xml; charset=utf-8",
                xml.append("</AdVideo>").toString().getBytes(StandardCharsets.UTF_8));
    }
}
