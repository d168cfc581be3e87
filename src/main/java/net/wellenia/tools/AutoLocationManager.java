/*
 * A single shared instance. init must run first, because the requests and the prefs reads use the
 * stored application context. loadAreaData starts a chain of GetAreaList requests that fills
 * provinceList and areaMap through the IAppBaseCallback methods, with pendingRequests linking each
 * reply to the area id it asked for. getProvince and getCity then match the ids saved in the prefs
 * against whatever has loaded so far.
 */
package net.wellenia.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetAreaListData;
import com.zalveno.appbase.prj.bmtv.protocol.GetAreaList;
import com.zalveno.qdguanghan.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the areas of the server: the provinces, and under each area id the areas it contains
 * (the cities of a province, the districts of a city), and the province and city the user chose
 * (kept in the prefs "com.zalveno.prefs.city" as "parent_id" and "id").
 */
public class AutoLocationManager implements IAppBaseCallback {
    private static final AutoLocationManager instance = new AutoLocationManager();
    private static final String CITY_PREFS = "com.zalveno.prefs.city";

    private Context context;
    private AppBaseHandler handler;
    private final List<GetAreaListData.Area> provinceList = new ArrayList<GetAreaListData.Area>();
    private final Map<Integer, List<GetAreaListData.Area>> areaMap = new HashMap<Integer, List<GetAreaListData.Area>>();
    /**
     * Every request in flight, mapped to its area id, with 0 for the province list. An entry is
     * removed on success or failure, so an empty map means nothing is loading.
     */
    private final Map<IProtocol, Integer> pendingRequests = new HashMap<IProtocol, Integer>();

    private AutoLocationManager() {
    }

    public static AutoLocationManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Requests the provinces, then the cities of each province and the districts of each city.
     * Nothing is requested again while loading or once the provinces are loaded.
     */
    public void loadAreaData() {
        // After a failed province request both collections are empty again, so a later call
        // retries. A failed city or district request is not retried once provinces exist.
        if (provinceList.isEmpty() && pendingRequests.isEmpty()) {
            request(0);
        }
    }

    private void request(int areaId) {
        // Created on first use and then kept, so every request reports back to this instance.
        if (handler == null) {
            handler = new AppBaseHandler(this);
        }
        GetAreaList protocol = new GetAreaList(context, Config.getInstance());
        protocol.setAreaId(areaId);
        pendingRequests.put(protocol, areaId);
        protocol.execute(handler);
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {
        // A protocol that is not in the map, because it was already answered or never sent from
        // here, is ignored.
        Integer areaId = pendingRequests.remove(protocol);
        if (areaId == null) {
            return;
        }
        List<GetAreaListData.Area> areas = ((GetAreaListData) protocol.getModel()).getAreaList();
        // Area id 0 asks for the province list.
        boolean provinces = areaId == 0;
        if (provinces) {
            provinceList.addAll(areas);
        } else {
            areaMap.put(areaId, areas);
        }
        // Provinces and cities have areas under them; districts have none.
        if (provinces || findArea(provinceList, areaId) != null) {
            // Example: a reply for province 10 lists cities 1001 and 1002, and both are requested.
            // The reply for 1001 stores its districts under 1001 and stops there, since 1001 is
            // not in provinceList.
            for (GetAreaListData.Area area : areas) {
                request(area.getId());
            }
        }
    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {
        // Only forgets the request; that area's list stays absent from areaMap.
        pendingRequests.remove(protocol);
    }

    @Override
    public void onHttpFailed(IProtocol protocol) {
        pendingRequests.remove(protocol);
    }

    public List<GetAreaListData.Area> getProvinceList() {
        // The live list, not a copy, so it grows as replies arrive.
        return provinceList;
    }

    public Map<Integer, List<GetAreaListData.Area>> getAreaMap() {
        return areaMap;
    }

    /**
     * The chosen province, or null when none was chosen or it is not loaded.
     */
    public GetAreaListData.Area getProvince() {
        // parent_id holds the province id; when no value is saved, -1 is used.
        return findArea(provinceList, getCityPrefs().getInt("parent_id", -1));
    }

    /**
     * The chosen city, or null when none was chosen or it is not loaded.
     */
    public GetAreaListData.Area getCity() {
        GetAreaListData.Area province = getProvince();
        // When the province's cities have not loaded yet, areaMap gives null and findArea returns
        // null.
        return province == null ? null : findArea(areaMap.get(province.getId()), getCityPrefs().getInt("id", -1));
    }

    private SharedPreferences getCityPrefs() {
        // Read on each call, so a choice saved in these prefs is seen at once.
        return context.getSharedPreferences(CITY_PREFS, Context.MODE_PRIVATE);
    }

    private static GetAreaListData.Area findArea(List<GetAreaListData.Area> areas, int id) {
        if (areas != null) {
            for (GetAreaListData.Area area : areas) {
                if (area.getId() == id) {
                    return area;
                }
            }
        }
        return null;
    }
}
