package appbase.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in of the menu server of com.zalveno.appbase.prj.gochinatv (replaces the server at its
 * IProtocolConfig.getBaseUrl()). Data: gochinatv.json (the role and its menus). GET
 * /menu/menuList answers the menus, their image paths made absolute on this server; anything
 * else is 404.
 */
public class GochinatvServer extends StandIn {
    public GochinatvServer() throws Exception {
        super("gochinatv.json");
    }

    @Override
    protected void answer(HttpExchange exchange) throws Exception {
        if (!exchange.getRequestURI().getPath().equals("/menu/menuList")) {
            sendNotFound(exchange);
            return;
        }
        JSONArray menus = new JSONArray(data.getJSONArray("menus").toString());
        for (int i = 0; i < menus.length(); i++)
            menus.getJSONObject(i).put("imgUrl", url() + menus.getJSONObject(i).getString("imgUrl"));
        sendJson(exchange, new JSONObject().put("status", 0).put("message", "")
                .put("roleId", data.getInt("roleId")).put("menuList", menus));
    }
}
