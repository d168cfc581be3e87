package appbase.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

/**
 * Stand-in of the hotel portal of com.zalveno.appbase.prj.png (replaces the server at the system
 * property png.hotel.url). Data: png.json (the hotel's items and the content of each
 * section). GET /hotel_t.shtml answers the hotel items and, for each section the data holds
 * (channel, video, traveling, appcenter), that section's address on this server; GET /<section>
 * answers the section. Anything else is 404.
 */
public class PngServer extends StandIn {
    public PngServer() throws Exception {
        super("png.json");
    }

    @Override
    protected void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        JSONObject sections = data.getJSONObject("sections");
        if (path.equals("/hotel_t.shtml")) {
            JSONObject hotel = new JSONObject().put("hotel", data.getJSONObject("hotel"));
            for (String name : new String[] {"channel", "video", "traveling", "appcenter"})
                if (sections.has(name))
                    hotel.put(name, url() + "/" + name);
            sendJson(exchange, hotel);
        } else if (sections.has(path.substring(1))) {
            sendJson(exchange, sections.getJSONObject(path.substring(1)));
        } else {
            sendNotFound(exchange);
        }
    }
}
