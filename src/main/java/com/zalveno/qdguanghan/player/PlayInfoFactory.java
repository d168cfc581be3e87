/*
 * Turns a content item, or a player intent carrying a JSON string, into a concrete play-info
 * object, and builds the intents and JSON that carry such a request to the player activity.
 * createPlayInfo(Context, Intent) takes the action from the intent itself or from an "action"
 * extra and hands the JSON to the string overload. That overload picks a class by action and, for
 * the content action, by the JSON "contentType"; it keeps the object only if parseInfo accepts the
 * parsed JSON. createPlayIntent and createPlayIntentById write that JSON and action into the
 * extras, and getInstance returns the single eagerly created factory.
 */
package com.zalveno.qdguanghan.player;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalveno.appbase.prj.bmtv.model.ContentBase;
import com.zalveno.appbase.prj.bmtv.model.ContentBase.ContentType;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.oem.OEMManager;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayInfoFactoryBase;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.player.data.PlayInfoChannelData;
import com.zalveno.qdguanghan.player.data.PlayInfoZalveno;
import com.zalveno.qdguanghan.player.data.PlayInfoLiveChannel;
import com.zalveno.qdguanghan.player.data.PlayInfoLiveV2;
import com.zalveno.qdguanghan.player.data.PlayInfoSale;
import com.zalveno.qdguanghan.player.data.PlayInfoSubMenuData;
import com.zalveno.qdguanghan.player.data.PlayInfoVideo;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfoFactory extends PlayInfoFactoryBase {

    /**
     * Created when the class loads; the private constructor makes this the only instance.
     */
    private static PlayInfoFactory instance = new PlayInfoFactory();

    @Override
    public IPlayInfo createPlayInfo(Context context, Intent intent) {
        String action = intent.getAction();
        String playInfo = intent.getStringExtra("playInfo");
        // The liveChannel flag wins over any playInfo payload: the live channel list is built from
        // the home menus and no JSON is parsed.
        if (intent.getBooleanExtra("liveChannel", false)) {
            return createLiveChannel(context);
        }

        if (!TextUtils.isEmpty(playInfo)) {

            // Intents built by createPlayIntent are explicit and set no intent action, so they
            // take the else branch and read the action from the "action" extra.
            if ((action != null)
                    && !TextUtils.isEmpty(action)) {
                return createPlayInfo(context, action, playInfo);
            } else {
                String action1 = intent.getStringExtra("action");
                return createPlayInfo(context, action1, playInfo);
            }
        }
        // Null when the live flag is absent and playInfo is missing or empty.
        return null;
    }

    /**
     * Serialises a list item with zero sourceIndex, tagRate and startPosition and empty extras,
     * sends it through the content action, then attaches the original item with setData.
     * SCREEN_VIDEO and any other type not listed return null here, although the string overload
     * accepts SCREEN_VIDEO.
     */
    public IPlayInfo createPlayInfo(Context context, GetContentListData.Content content) {
        if (content == null) {
            return null;
        }

        switch (content.getContentType()) {
            case SHOW:
            case LIVE:
            case LIVECHANNEL:
            case VIDEO:
            case SHOP:
            case NEWS:
            case MUSIC:
            case MOVIE:
            case TV:
            case AD:
            case SUBMENU:
            case IQIYI: {
                JSONObject jsonObject = buildContentJson(content, 0, 0, 0, "", "", "");
                if (null == jsonObject)
                    return null;
                IPlayInfo playInfo = createPlayInfo(context, "com.zalveno.action.content", jsonObject.toString());
                if (null == playInfo)
                    return null;
                // Reached only after parseInfo has accepted the JSON, so the item is attached to a
                // fully parsed object.
                playInfo.setData(content);
                return playInfo;
            }
            default:
                break;
        }
        return null;
    }

    /**
     * The JSON is parsed before the action is checked, so a malformed string yields null for every
     * action. "content" and "channels" match case-insensitively; "player" matches only exactly.
     */
    public IPlayInfo createPlayInfo(Context context, String action, String playInfoJson) {
        Log.debug("PlayInfoFactory", "action: " + action);
        Log.debug("PlayInfoFactory", "playInfo: " + playInfoJson);
        JSONObject jsonObject = null;
        IPlayInfo info = null;
        try {
            jsonObject = new JSONObject(playInfoJson);
            if ("com.zalveno.action.content".equalsIgnoreCase(action)) {
                final ContentType contentType = ContentType.fromValue(jsonObject.optString("contentType"));
                switch (contentType) {
                    case AD:
                    case NEWS:
                    case MUSIC:
                    case MOVIE:
                    case SHOW:
                    case TV:
                    case VIDEO:
                    case SCREEN_VIDEO:
                        info = new PlayInfoVideo(context);
                        break;
                    case LIVE:
                    case LIVECHANNEL:
                        info = new PlayInfoLiveV2(context);
                        break;
                    case SHOP:
                        info = new PlayInfoSale(context);
                        break;
                    case SUBMENU:
                        info = new PlayInfoSubMenuData(context);
                        break;
                    case IQIYI:
                        // IQIYI play info comes from the OEM layer under the "PLAY_INFO" key. The
                        // result is cast directly, and only JSONException is caught around it.
                        info = (IPlayInfo) OEMManager.getResult("PLAY_INFO", context);
                        break;
                    default:
                        info = null;
                        break;
                }
            } else if ("com.zalveno.action.channels".equalsIgnoreCase(action)) {
                info = new PlayInfoChannelData(context);
            } else if ("com.zalveno.action.player".equals(action)) {
                info = new PlayInfoZalveno(context);
            } else {
                info = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            info = null;
        }
        // A null object and a payload that parseInfo rejects both give the caller null.
        if ((info != null) && info.parseInfo(jsonObject))
            return info;
        return null;
    }

    /**
     * Always returns an object. An exception while reading the home data or loading the categories
     * is printed, and the object is still returned.
     */
    public IPlayInfo createLiveChannel(final Context context) {
        PlayInfoLiveChannel info = new PlayInfoLiveChannel(context);
        try {
            HomeDataKeeper dataKeeper = HomeDataKeeper.getInstance(context);
            info.loadCategories(dataKeeper.getSelectedMenus());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static PlayInfoFactory getInstance() {
        return instance;
    }

    private PlayInfoFactory() {
    }

    /**
     * Builds an explicit intent to ZalvenoPlayerActivity. The content JSON goes into "playInfo",
     * and the content action goes into the "action" extra, which createPlayInfo(Context, Intent)
     * falls back to. showToastOnExit is set to true.
     */
    public Intent createPlayIntent(final Context context,
                                      ContentBase content,
                                      int sourceIndex,
                                      int tagRate,
                                      int startPosition,
                                      String extra1,
                                      String extra2,
                                      String extra3) {
        Intent intent = new Intent(context, ZalvenoPlayerActivity.class);
        JSONObject json = buildContentJson(content, sourceIndex, tagRate, startPosition, extra1, extra2, extra3);
        intent.putExtra("action", "com.zalveno.action.content");
        intent.putExtra("showToastOnExit", true);
        intent.putExtra("playInfo", json.toString());
        return intent;
    }

    /**
     * Same as createPlayIntent, but built from loose fields through buildJson. For IQIYI the
     * extra1 passed in is used as it is, instead of the content's extra info.
     */
    public Intent createPlayIntentById(final Context context,
                               String contentId,
                               String contentName,
                               ContentType type,
                               int sourceIndex,
                               int tagRate,
                               int startPosition,
                               String extra1,
                               String extra2,
                               String extra3) {
        Intent intent = new Intent(context, ZalvenoPlayerActivity.class);
        JSONObject json = buildJson(contentId, contentName, type, sourceIndex, tagRate, startPosition, extra1, extra2, extra3);
        intent.putExtra("action", "com.zalveno.action.content");
        intent.putExtra("showToastOnExit", true);
        intent.putExtra("playInfo", json.toString());
        return intent;
    }

    /**
     * Writes nine keys, with contentType stored as the enum's toString. A JSONException is printed
     * and the partly filled object is returned. A null content throws NullPointerException at
     * getContentType, which is not caught.
     */
    public JSONObject buildContentJson(ContentBase content,
                                       int sourceIndex,
                                       int tagRate,
                                       int startPosition,
                                       String extra1,
                                       String extra2,
                                       String extra3) {
        JSONObject jo = new JSONObject();
        try {
            ContentType type = content.getContentType();
            jo.put("contentId", content.getContentId());
            jo.put("contentName", content.getContentName());
            jo.put("contentType", type.toString());
            jo.put("sourceIndex", sourceIndex);
            jo.put("tagRate", tagRate);
            jo.put("startPosition", startPosition);
            // For IQIYI content the caller's extra1 is ignored. For example,
            // createPlayInfo(Context, Content) passes "", but extra1 still ends up holding
            // getExtraInfo().
            if (type == ContentType.IQIYI) {
                jo.put("extra1", content.getExtraInfo());
            } else {
                jo.put("extra1", extra1);
            }
            jo.put("extra2", extra2);
            jo.put("extra3", extra3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Same keys as buildContentJson, with no IQIYI substitution. The type must be non-null because
     * toString is called on it.
     */
    public JSONObject buildJson(String contentId,
                                String contentName,
                                ContentType type,
                                int sourceIndex,
                                int tagRate,
                                int startPosition,
                                String extra1,
                                String extra2,
                                String extra3) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("contentId", contentId);
            jo.put("contentName", contentName);
            jo.put("contentType", type.toString());
            jo.put("sourceIndex", sourceIndex);
            jo.put("tagRate", tagRate);
            jo.put("startPosition", startPosition);
            jo.put("extra1", extra1);
            jo.put("extra2", extra2);
            jo.put("extra3", extra3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

}
