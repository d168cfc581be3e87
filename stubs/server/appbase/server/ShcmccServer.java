package appbase.server;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Stand-in of the SOAP server of com.zalveno.appbase.prj.shcmcc (replaces the server at its
 * IShcmccProtocolConfig.getBaseUrl()). Data: shcmcc.json (the services, by service code, with
 * their provider and description). Takes a SOAP 1.2 post (application/soap+xml) naming a
 * servicecode and answers its cpspID, Result 0 and Description;
 * a service it does not know is a SOAP fault (HTTP 500), another content type HTTP 415.
 */
public class ShcmccServer extends StandIn {
    private static final Pattern SERVICE_CODE = Pattern.compile("<servicecode>([^<]*)</servicecode>");

    public ShcmccServer() throws Exception {
        super("shcmcc.json");
    }

    @Override
    protected void answer(HttpExchange exchange) throws Exception {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("application/soap+xml")) {
            send(exchange, 415, "text/plain", "soap only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String request = new String(body(exchange), StandardCharsets.UTF_8);
        Matcher code = SERVICE_CODE.matcher(request);
        JSONObject service = code.find() ? data.getJSONObject("services").optJSONObject(code.group(1)) : null;
        String body = service == null
                ? "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code></soap:Fault>"
                : "<cpspID>" + service.getString("cpspId") + "</cpspID><Result>0</Result><Description>"
                + service.getString("description") + "</Description><servicecode>" + code.group(1)
                + "</servicecode>";
        send(exchange, service == null ? 500 : 200, "application/soap+xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap="
                        + "\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>" + body
                        + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
    }
}
