package appbase.server;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in of the boss pay server (replaces the server at the system property
 * boss.pay.url). Data: boss.json (the users, by tvid and userkey, with their mobile, and
 * the pay type). Answers the form posts of com.zalveno.appbase.prj.boss.pay by their type:
 * createtrade makes a trade, pay names the user's mobile and the pay type, querypayresult says
 * whether the trade is paid. It never pays a trade itself: trades stay unpaid (success 1) until
 * a test calls markPaid. An unknown user, trade or type is refused (success 2).
 */
public class BossServer extends StandIn {
    private final Map<String, JSONObject> trades = new LinkedHashMap<String, JSONObject>();
    private String lastTrade;

    public BossServer() throws Exception {
        super("boss.json");
    }

    /** The number of the trade made last, or null. */
    public synchronized String lastTrade() {
        return lastTrade;
    }

    public synchronized void markPaid(String tradeNo) throws Exception {
        trades.get(tradeNo).put("paid", true);
    }

    @Override
    protected synchronized void answer(HttpExchange exchange) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body(exchange), StandardCharsets.UTF_8).split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2)
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        JSONObject user = user(form.get("tvid"), form.get("userkey"));
        JSONObject trade = trades.get(form.get("trade_no"));
        JSONObject reply = new JSONObject().put("tvid", form.get("tvid"));
        String type = form.get("type");
        if (user == null) {
            reply.put("success", 2).put("message", "unknown user");
        } else if ("createtrade".equals(type)) {
            lastTrade = "T" + (trades.size() + 1);
            trades.put(lastTrade, new JSONObject().put("tvid", form.get("tvid"))
                    .put("amount", form.get("amount")).put("subject", form.get("subject")));
            reply.put("success", 0).put("message", "").put("trade_no", lastTrade);
        } else if (trade == null || !trade.getString("tvid").equals(form.get("tvid"))) {
            reply.put("success", 2).put("message", "unknown trade");
        } else if ("pay".equals(type)) {
            reply.put("success", 0).put("message", "").put("trade_no", form.get("trade_no"))
                    .put("mobile", user.getString("mobile")).put("pay_type", data.getString("payType"));
        } else if ("querypayresult".equals(type)) {
            boolean paid = trade.optBoolean("paid");
            reply.put("success", paid ? 0 : 1).put("message", paid ? "" : "unpaid")
                    .put("trade_no", form.get("trade_no")).put("fund_money", paid ? trade.getString("amount") : "0.00");
        } else {
            reply.put("success", 2).put("message", "unknown type");
        }
        sendJson(exchange, reply);
    }

    private JSONObject user(String tvid, String userKey) throws Exception {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("tvid").equals(tvid) && user.getString("userkey").equals(userKey))
                return user;
        }
        return null;
    }
}
