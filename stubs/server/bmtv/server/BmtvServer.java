package bmtv.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in of the app's bmtv business server, and of the update check and the location lookup the
 * app asks, on a loopback port (JDK HTTP server). It replaces the server that Config.getServerUrl,
 * CheckUpdate ("update.server.url") and LocationProtocol ("location.server.url") name.
 * A request is GET /[any path/]MethodName?params; the answer is {response:{header:{result:{code,
 * desc}}, body}}, without a body when the request fails. Each answer is computed from the request
 * and the catalogue in stubs/server/bmtv.json (sections bmtv, update, location); registered devices,
 * tokens, verification codes, addresses and orders are kept while it runs. The app store's files are
 * served under /appfiles/ (appFile), the update's file from the catalogue's directory at the path
 * its update data names. Each image (.png) the catalogue names by its path answers the
 * placeholder image stubs/server/placeholder.png.
 * Start: main(port [, data file]).
 */
public class BmtvServer {
    private static final String APK = "application/vnd.android.package-archive";
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final JSONObject bmtv;
    private final JSONObject data;
    /** The catalogue's directory, which holds the files the catalogue names (the update's in apps/). */
    private final File directory;
    private final Random random = new Random();
    /** tvid -> {userid, encrypt_key, user_token} */
    private final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
    /** mobile -> the code sent to it */
    private final Map<String, String> verificationCodes = new HashMap<String, String>();
    /** mobiles whose code was checked */
    private final List<String> verifiedMobiles = new ArrayList<String>();
    /** mobile -> its delivery addresses */
    private final Map<String, JSONArray> addresses = new HashMap<String, JSONArray>();
    private final JSONArray orders = new JSONArray();

    public BmtvServer(int port, File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        bmtv = data.getJSONObject("bmtv");
        directory = dataFile.getAbsoluteFile().getParentFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/appfiles/", this::appFile);
    }

    /** Starts a server on the port (0: any free one) with the catalogue stubs/server/bmtv.json. */
    public static BmtvServer start(int port) throws IOException, JSONException {
        return start(port, new File("stubs/server/bmtv.json"));
    }

    /** Starts a server on the port (0: any free one) with the catalogue of the file. */
    public static BmtvServer start(int port, File dataFile) throws IOException, JSONException {
        BmtvServer server = new BmtvServer(port, dataFile);
        server.server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        BmtvServer server = args.length > 1 ? start(Integer.parseInt(args[0]), new File(args[1]))
                : start(Integer.parseInt(args[0]));
        System.out.println("bmtv stand-in on " + server.getUrl());
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's address, e.g. http://127.0.0.1:8080/ */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The orders taken, in order. */
    public synchronized JSONArray getOrders() {
        return orders;
    }

    /** The code last sent to the mobile, as the user reads it on the phone. */
    public synchronized String getVerificationCode(String mobile) {
        return verificationCodes.get(mobile);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(data.optJSONObject("update").optString("url"))) {
            File file = new File(directory, path);
            send(exchange, APK, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
            return;
        }
        String method = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        // an image the catalogue names answers the placeholder file
        if (path.endsWith(".png") && data.toString().contains(JSONObject.quote(path))) {
            send(exchange, "image/png", Files.readAllBytes(new File(directory, "placeholder.png").toPath()));
            return;
        }
        String answer;
        int status = 200;
        try {
            if ("null.html".equals(method)) {
                answer = "";
            } else if ("api.php".equals(method)) {
                answer = new JSONObject().put("status", "0").put("data", new JSONArray()
                        .put(new JSONObject().put("location", data.getJSONObject("location").getString("location"))))
                        .toString();
            } else {
                JSONObject body = answer(method, params);
                if (body == NOT_FOUND) {
                    status = 404;
                    answer = "no such method: " + method;
                } else {
                    answer = envelope(exchange, body).toString();
                }
            }
        } catch (RequestException e) {
            answer = error(exchange, e.getMessage());
        } catch (NumberFormatException e) {
            answer = error(exchange, "not a number: " + e.getMessage());
        } catch (JSONException e) {
            status = 500;
            answer = e.toString();
        }
        byte[] bytes = expandUrls(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }

    private static final JSONObject NOT_FOUND = new JSONObject();

    /** Answers the bytes as the type, or 404 where there are none. */
    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    /** The body of a method's answer; throws RequestException when the request fails. */
    private JSONObject answer(String method, Map<String, String> params) throws JSONException, RequestException {
        switch (method) {
            case "TVRegistration":
                return register(require(params, "tvid"));
            case "TVGetToken":
                return token(require(params, "tvid"), require(params, "userid"));
            case "TVLogin":
                return login(require(params, "tvid"), require(params, "userid"), require(params, "user_token"));
            case "GetServerTime":
                return new JSONObject().put("serverTime", System.currentTimeMillis());
            case "GetMenu":
                return menus(params.get("menuid"), params.get("contents"));
            case "GetContentList":
                return contentList(params);
            case "SearchContentList":
                return page(select("name", require(params, "keyword"), true), params);
            case "GetRecommendList":
                return recommends(params);
            case "GetContentDetail":
                return detail(require(params, "contentid"));
            case "GetContentTVPlayUrl":
                return playUrl(require(params, "contentid"), params.get("index"), params.get("ratename"));
            case "GetSaleDetail":
                return saleDetail(require(params, "contentid"));
            case "GetADs":
                return new JSONObject().put("list", bmtv.getJSONArray("ads"));
            case "GetChannelList":
                return new JSONObject().put("list", bmtv.getJSONArray("channels"));
            case "GetLiveEPGList":
                return epg(require(params, "contentid"), params.get("begintime"), params.get("endtime"));
            case "GetEPGAction":
                return epg(require(params, "channelid"), params.get("begintime"), params.get("endtime"));
            case "GetHotWords":
                return hotWords(params.containsKey("searchwords") ? params.get("searchwords") : "");
            case "GetAreaList":
                return areas(Integer.parseInt(require(params, "areaid")));
            case "GetVerificationCode":
                return sendCode(require(params, "mobile"));
            case "VerifyMobileNumber":
                return verify(require(params, "mobile"), require(params, "sms"));
            case "GetUserInfo":
                return userInfo(require(params, "mobile"));
            case "AddDeliverToList":
                return addAddress(params);
            case "AddUserOrder":
                return addOrder(params);
            case "ReportMobileAndContent":
                content(require(params, "contentid"));
                require(params, "mobile");
                return new JSONObject().put("result", 1).put("service_hotline", bmtv.getString("service_hotline"));
            case "ReportStatus":
                content(require(params, "contentid"));
                require(params, "oper_type");
                return new JSONObject();
            case "GetAboutHtml":
                return bmtv.getJSONObject("about");
            case "GetAddressQrCode":
                return addressQrCode(require(params, "userid"), require(params, "userPhone"));
            case "GetAppBlackWhiteList":
                return bmtv.getJSONObject("app_lists");
            case "BatchCheckUpdate":
                return new JSONObject().put("list", bmtv.getJSONArray("apps"));
            case "GetSaleQRCode":
                return new JSONObject().put("content", new JSONObject().put("qrcode_url", "/qr/sale.png"));
            case "GetAppDetail":
                return appDetail(require(params, "contentid"));
            case "CheckUpdate":
                return update(Integer.parseInt(require(params, "version")));
            default:
                return NOT_FOUND;
        }
    }

    // --- device, token, login

    private JSONObject register(String tvid) throws JSONException {
        JSONObject device = devices.get(tvid);
        if (device == null) {
            device = new JSONObject().put("userid", "u" + (devices.size() + 1))
                    .put("encrypt_key", Long.toHexString(random.nextLong()));
            devices.put(tvid, device);
        }
        return new JSONObject().put("tvid", tvid).put("userid", device.getString("userid"))
                .put("encrypt_key", device.getString("encrypt_key"));
    }

    private JSONObject token(String tvid, String userid) throws JSONException, RequestException {
        JSONObject device = device(tvid, userid);
        device.put("user_token", Long.toHexString(random.nextLong()));
        return new JSONObject().put("tvid", tvid).put("userid", userid).put("user_token", device.getString("user_token"));
    }

    private JSONObject login(String tvid, String userid, String token) throws JSONException, RequestException {
        if (!token.equals(device(tvid, userid).optString("user_token")))
            throw new RequestException("invalid token");
        return new JSONObject().put("tvid", tvid).put("userid", userid);
    }

    private JSONObject device(String tvid, String userid) throws RequestException {
        JSONObject device = devices.get(tvid);
        if (device == null || !userid.equals(device.optString("userid")))
            throw new RequestException("device not registered");
        return device;
    }

    // --- menus and contents

    private JSONObject menus(String menuId, String contents) throws JSONException {
        JSONArray all = bmtv.getJSONArray("menus");
        JSONArray menus = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject menu = all.getJSONObject(i);
            if (menuId == null || "0".equals(menuId) || isUnder(menu, menuId)) {
                JSONObject copy = new JSONObject(menu.toString());
                // a time slot (flash sale) starts and ends at these minutes from now
                if (menu.has("start_in_minutes")) {
                    long start = System.currentTimeMillis() + menu.getLong("start_in_minutes") * 60 * 1000;
                    copy.put("start_time", start).put("end_time", start + menu.getLong("minutes") * 60 * 1000);
                }
                if (contents != null && !"0".equals(contents)) {
                    copy.put("contents", menuPage(menu, new HashMap<String, String>()));
                }
                menus.put(copy);
            }
        }
        return new JSONObject().put("menus", menus);
    }

    /** True when the menu is below the menu of the id. */
    private boolean isUnder(JSONObject menu, String menuId) throws JSONException {
        String parent = menu.getString("parentid");
        while (!"0".equals(parent)) {
            if (parent.equals(menuId))
                return true;
            parent = find(bmtv.getJSONArray("menus"), "menuid", parent).getString("parentid");
        }
        return false;
    }

    private JSONObject contentList(Map<String, String> params) throws JSONException, RequestException {
        if (params.containsKey("contentid")) {
            JSONArray one = new JSONArray().put(content(params.get("contentid")));
            return page(one, params);
        }
        String menuId = params.containsKey("menuid") ? params.get("menuid") : require(params, "parentid");
        JSONObject menu = find(bmtv.getJSONArray("menus"), "menuid", menuId);
        return menu != null ? menuPage(menu, params) : page(menuContents(menuId), params);
    }

    /** The page of the menu's contents, with the layout and the extra of the menu. */
    private JSONObject menuPage(JSONObject menu, Map<String, String> params) throws JSONException {
        JSONObject page = page(menuContents(menu.getString("menuid")), params);
        page.putOpt("layout", menu.opt("layout"));
        page.putOpt("extra", menu.opt("extra"));
        return page;
    }

    private JSONArray menuContents(String menuId) throws JSONException {
        return select("menuid", menuId, false);
    }

    /** The page of pageno (from 1) and pagesize (default 20) of the contents. */
    private JSONObject page(JSONArray contents, Map<String, String> params) throws JSONException {
        int pageNo = Math.max(1, params.containsKey("pageno") ? Integer.parseInt(params.get("pageno")) : 1);
        int pageSize = params.containsKey("pagesize") ? Integer.parseInt(params.get("pagesize")) : 20;
        JSONArray list = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(contents.length(), pageNo * pageSize); i++)
            list.put(contents.get(i));
        return new JSONObject().put("pageno", pageNo).put("pagesize", pageSize)
                .put("totalsize", contents.length()).put("list", list);
    }

    private JSONObject recommends(Map<String, String> params) throws JSONException {
        JSONArray recommended = select("recommend", "true", false);
        // the types asked, one or several separated by commas
        String type = params.get("contenttype");
        List<String> types = type == null ? null : Arrays.asList(type.split(","));
        JSONArray list = new JSONArray();
        for (int i = 0; i < recommended.length(); i++) {
            if (types == null || types.contains(recommended.getJSONObject(i).optString("contenttype")))
                list.put(recommended.get(i));
        }
        JSONObject page = page(list, params);
        return page.put("recommend_list", page.remove("list"));
    }

    private JSONObject detail(String contentId) throws JSONException, RequestException {
        JSONObject content = content(contentId);
        JSONArray recommends = menuContents(content.optString("menuid"));
        for (int i = recommends.length() - 1; i >= 0; i--) {
            if (contentId.equals(recommends.getJSONObject(i).getString("contentid")))
                recommends.remove(i);
        }
        return new JSONObject().put("list", new JSONArray().put(content))
                .put("sub_contents", select("series", contentId, false)).put("recommends", recommends);
    }

    private JSONObject playUrl(String contentId, String index, String rateName) throws JSONException, RequestException {
        String url = getUrl() + content(contentId).getString("play_url").substring(1);
        if (index != null)
            url += "?index=" + index + (rateName != null ? "&rate=" + rateName : "");
        return new JSONObject().put("play_info", new JSONObject().put("play_url", url))
                .put("detail_info", new JSONObject().put("playInfo", new JSONObject().put("playUrl", url).toString()));
    }

    private JSONObject saleDetail(String contentId) throws JSONException, RequestException {
        JSONObject content = content(contentId);
        // a series answers with its episodes, which the player plays one after the other
        JSONArray episodes = select("series", contentId, false);
        if (episodes.length() > 0)
            return new JSONObject().put("content", content).put("list", episodes);
        if (!"8".equals(content.optString("contenttype")))
            throw new RequestException("not for sale");
        return new JSONObject().put("content", content).put("list", menuContents(content.getString("menuid")));
    }

    private JSONObject content(String contentId) throws JSONException, RequestException {
        JSONObject content = find(bmtv.getJSONArray("contents"), "contentid", contentId);
        if (content == null)
            throw new RequestException("no such content");
        return withParent(content);
    }

    /** A copy of the content that names the menu listing it as its parent. */
    private JSONObject withParent(JSONObject content) throws JSONException {
        JSONObject copy = new JSONObject(content.toString());
        if (content.has("menuid"))
            copy.put("parent", new JSONObject().put("parentid", content.getString("menuid")));
        return copy;
    }

    /** The contents whose field equals the value, or contains it when contains is true. */
    private JSONArray select(String field, String value, boolean contains) throws JSONException {
        JSONArray all = bmtv.getJSONArray("contents");
        JSONArray selected = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            String actual = all.getJSONObject(i).optString(field);
            if (contains ? actual.toLowerCase().contains(value.toLowerCase()) : actual.equals(value))
                selected.put(withParent(all.getJSONObject(i)));
        }
        return selected;
    }

    private static JSONObject find(JSONArray array, String field, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).optString(field)))
                return array.getJSONObject(i);
        }
        return null;
    }

    // --- channels, words, areas

    /** The channel's programmes of each day between the begin and the end time, daily ones. */
    private JSONObject epg(String channelId, String begin, String end) throws JSONException, RequestException {
        JSONObject channel = find(bmtv.getJSONArray("channels"), "contentid", channelId);
        if (channel == null)
            throw new RequestException("no such channel");
        long from;
        long to;
        try {
            from = begin == null || begin.isEmpty() ? System.currentTimeMillis() : TIME_FORMAT.parse(begin).getTime();
            to = end == null || end.isEmpty() ? from + 24 * 3600 * 1000L : TIME_FORMAT.parse(end).getTime();
        } catch (ParseException e) {
            throw new RequestException("bad time");
        }
        JSONArray programmes = channel.getJSONArray("epg");
        JSONArray list = new JSONArray();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(from);
        day.add(Calendar.DAY_OF_MONTH, -1);
        for (; day.getTimeInMillis() < to; day.add(Calendar.DAY_OF_MONTH, 1)) {
            for (int i = 0; i < programmes.length(); i++) {
                JSONObject programme = programmes.getJSONObject(i);
                String[] start = programme.optString("start", "0:0").split(":");
                Calendar at = (Calendar) day.clone();
                at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(start[0]));
                at.set(Calendar.MINUTE, Integer.parseInt(start[1]));
                at.set(Calendar.SECOND, 0);
                // a programme given in minutes from now starts daily at that time of day
                if (programme.has("start_in_minutes"))
                    at.setTimeInMillis(day.getTimeInMillis() - from + System.currentTimeMillis()
                            + programme.getLong("start_in_minutes") * 60 * 1000);
                long duration = programme.getLong("minutes") * 60 * 1000;
                if (at.getTimeInMillis() + duration > from && at.getTimeInMillis() < to) {
                    list.put(new JSONObject(programme.toString()).put("id", channelId + "-" + at.getTimeInMillis())
                            .put("begintime", TIME_FORMAT.format(new Date(at.getTimeInMillis())))
                            .put("endtime", TIME_FORMAT.format(new Date(at.getTimeInMillis() + duration)))
                            .put("duration", duration / 1000));
                }
            }
        }
        return new JSONObject().put("totalsize", list.length()).put("list", list);
    }

    private JSONObject hotWords(String typed) throws JSONException {
        JSONArray words = bmtv.getJSONArray("hot_words");
        JSONArray list = new JSONArray();
        for (int i = 0; i < words.length(); i++) {
            if (words.getString(i).startsWith(typed))
                list.put(words.getString(i));
        }
        return new JSONObject().put("list", list);
    }

    private JSONObject areas(int parentId) throws JSONException {
        JSONArray all = bmtv.getJSONArray("areas");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("parentid") == parentId)
                list.put(all.get(i));
        }
        return new JSONObject().put("list", list);
    }

    // --- users: codes, addresses, orders

    private JSONObject sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        verificationCodes.put(mobile, code);
        System.out.println("verification code for " + mobile + ": " + code);
        return new JSONObject();
    }

    private JSONObject verify(String mobile, String code) throws JSONException {
        boolean right = code.equals(verificationCodes.get(mobile));
        if (right) {
            verificationCodes.remove(mobile);
            if (!verifiedMobiles.contains(mobile))
                verifiedMobiles.add(mobile);
        }
        return new JSONObject().put("result", right ? 1 : 0);
    }

    private JSONObject userInfo(String mobile) throws JSONException, RequestException {
        if (!verifiedMobiles.contains(mobile))
            throw new RequestException("unknown user");
        return new JSONObject().put("id", mobile).put("account", mobile).put("userId", mobile)
                .put("phone", mobile).put("deliverToList", addressesOf(mobile));
    }

    private JSONArray addressesOf(String mobile) {
        if (!addresses.containsKey(mobile))
            addresses.put(mobile, new JSONArray());
        return addresses.get(mobile);
    }

    private JSONObject addAddress(Map<String, String> params) throws JSONException, RequestException {
        JSONArray list = addressesOf(require(params, "userPhone"));
        JSONObject address = new JSONObject();
        for (String field : new String[]{"recipient", "phone", "province", "city", "area", "street"})
            address.put(field, require(params, field));
        boolean isDefault = "1".equals(params.get("isDefault"));
        address.put("isDefault", isDefault);
        address.put("fullAddressString", address.getString("province") + address.getString("city")
                + address.getString("area") + address.getString("street"));
        int at = list.length();
        if ("edit".equals(params.get("option"))) {
            for (at = 0; at < list.length(); at++) {
                if (list.getJSONObject(at).getString("fullAddressString").equals(params.get("oldFullAddress")))
                    break;
            }
            if (at == list.length())
                throw new RequestException("no such address");
        }
        for (int i = 0; isDefault && i < list.length(); i++)
            list.getJSONObject(i).put("isDefault", false);
        list.put(at, address);
        return new JSONObject();
    }

    private JSONObject addOrder(Map<String, String> params) throws JSONException, RequestException {
        JSONObject content = content(require(params, "contentid"));
        int count = Integer.parseInt(require(params, "count"));
        if (count < 1 || count > content.optInt("max_count", 1) || count > content.optInt("stock"))
            throw new RequestException("count not available");
        JSONObject order = new JSONObject().put("orderid", "o" + (orders.length() + 1))
                .put("contentid", content.getString("contentid")).put("count", count)
                .put("amount", content.getDouble("price") * count);
        for (String field : new String[]{"userPhone", "recipient", "phone", "province", "city", "area", "street"})
            order.put(field, require(params, field));
        order.put("postcode", params.containsKey("postcode") ? params.get("postcode") : "");
        orders.put(order);
        return new JSONObject().put("orderid", order.getString("orderid"));
    }

    private JSONObject addressQrCode(String userId, String mobile) throws JSONException {
        String token = Long.toHexString(random.nextLong());
        addressesOf(mobile);
        return new JSONObject().put("path", "address/" + userId).put("token", token);
    }

    private JSONObject update(int version) throws JSONException {
        JSONObject update = data.getJSONObject("update");
        return update.getInt("version_code") > version ? update : new JSONObject();
    }

    // --- app store: an app's detail (section app_contents) and its file

    /** The app with the others as its recommendations. */
    private JSONObject appDetail(String contentId) throws JSONException, RequestException {
        JSONArray apps = bmtv.getJSONArray("app_contents");
        JSONObject app = find(apps, "contentid", contentId);
        if (app == null)
            throw new RequestException("no such app");
        JSONArray recommends = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i) != app)
                recommends.put(apps.get(i));
        }
        return new JSONObject().put("content", app).put("recommend_list", recommends);
    }

    /** An app's file: GET /appfiles/<package_name>.apk of an app in the section; others are 404. */
    private synchronized void appFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        try {
            JSONArray apps = bmtv.getJSONArray("app_contents");
            for (int i = 0; i < apps.length(); i++) {
                String packageName = apps.getJSONObject(i).getString("package_name");
                if (path.equals("/appfiles/" + packageName + ".apk"))
                    body = appFile(packageName);
            }
        } catch (JSONException e) {
            body = null;
        }
        send(exchange, APK, body);
    }

    /** The bytes served as the package's file: a zip header and the package name. */
    public static byte[] appFile(String packageName) {
        return ("PK\u0003\u0004" + packageName).getBytes(StandardCharsets.UTF_8);
    }

    // --- plumbing

    private JSONObject envelope(HttpExchange exchange, JSONObject body) throws JSONException {
        return new JSONObject().put("response", header(exchange, 0, "ok").put("body", body));
    }

    private String error(HttpExchange exchange, String desc) {
        try {
            return new JSONObject().put("response", header(exchange, 1, desc)).toString();
        } catch (JSONException e) {
            return e.toString();
        }
    }

    private JSONObject header(HttpExchange exchange, int code, String desc) throws JSONException {
        return new JSONObject().put("header", new JSONObject()
                .put("result", new JSONObject().put("code", code).put("desc", desc))
                .put("client-ip", exchange.getRemoteAddress().getAddress().getHostAddress())
                .put("timestamp", System.currentTimeMillis()));
    }

    /** Makes the catalogue's paths ("url": "/x") addresses on this server. */
    private String expandUrls(String answer) {
        return answer.replaceAll("(\"\\w*url\":\")\\\\?/", "$1" + getUrl().replace("/", "\\\\/"));
    }

    private static String require(Map<String, String> params, String name) throws RequestException {
        String value = params.get(name);
        if (value == null || value.isEmpty())
            throw new RequestException("missing " + name);
        return value;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null)
            return params;
        for (String pair : query.split("&")) {
            int at = pair.indexOf('=');
            String name = at < 0 ? pair : pair.substring(0, at);
            String value = at < 0 ? "" : pair.substring(at + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static class RequestException extends Exception {
        RequestException(String message) {
            super(message);
        }
    }
}
