/*
 * Lets the user pick a province, city and district on three linked wheels filled from
 * AutoLocationManager's area data, and returns the picks as result extras. areaMap maps an area id
 * to its child areas. So the province wheel's current item decides the city list, the city wheel's
 * decides the district list, and each refresh cascades to the level below. Starting positions come
 * from the location AutoLocationManager reports, looked up by id before the wheels are first
 * filled. Turning a wheel later resets every lower level to its first entry.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetAreaListData;
import com.zalveno.bylshop.R;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.OnWheelChangedListener;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.WheelView;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.wellenia.tools.AutoLocationManager;

public class LocationActivity extends ActivityBase implements OnWheelChangedListener {

    private WheelView provinceWheel;

    private WheelView cityWheel;

    private WheelView districtWheel;

    List<GetAreaListData.Area> provinceList;

    List<GetAreaListData.Area> cityList;
    private GetAreaListData.Area selectedProvince;
    private GetAreaListData.Area selectedCity;
    private GetAreaListData.Area selectedDistrict;
    List<GetAreaListData.Area> districtList;
    /**
     * Starting positions used when the wheels are first filled; province and city come from
     * initSelectedArea.
     */
    private int provinceIndex = 0, cityIndex = 0, districtIndex = 0;
    /**
     * Keyed by a parent area's id; the value is that area's children.
     */
    private Map<Integer, List<GetAreaListData.Area>> areaMap;

    @Override
    protected String getPageName2() {
        return "LocationActivity";
    }

    private void refreshProvinceWheel() {
        AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<GetAreaListData.Area>(getBaseContext(),
                provinceList.toArray(new GetAreaListData.Area[provinceList.size()]));
        adapter.setItemResource(R.layout.location_text_view);
        adapter.setItemTextResource(R.id.text_view);
        provinceWheel.setViewAdapter(adapter);
        // An index past the end of the list falls back to the first province. The cascade runs
        // with displayCache true so the city wheel uses cityIndex.
        provinceWheel.setCurrentItem(provinceList.size() > provinceIndex ? provinceIndex : 0);
        refreshCityWheel(true);
    }

    /**
     * Linear scan that returns the first position with a matching id, skipping null entries. It
     * returns -1 for a null or empty list or when nothing matches.
     */
    public int findAreaIndex(int areaID, List<GetAreaListData.Area> areas) {
        if (areas == null || areas.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < areas.size(); i++) {
            GetAreaListData.Area area = areas.get(i);
            if (area != null && area.getId() == areaID) {
                return i;
            }
        }
        return -1;
    }

    private void initSelectedArea() {
        if (provinceList == null || provinceList.isEmpty()) {
            return;
        }
        GetAreaListData.Area province = AutoLocationManager.getInstance().getProvince();
        GetAreaListData.Area city = AutoLocationManager.getInstance().getCity();
        int provinceID = province != null ? province.getId() : -1;
        int cityID = city != null ? city.getId() : -1;
        // Ids of 0 or less, or a missing province or city, leave the index at 0.
        if (provinceID > 0) {
            provinceIndex = findAreaIndex(provinceID, provinceList);
        }
        if (cityID > 0) {
            cityList = null;
            // The city is searched only within the found province's children. For example,
            // province id 5 at position 2 gives provinceIndex 2, and a city at position 4 of
            // areaMap.get(5) gives cityIndex 4.
            cityIndex = findAreaIndex(cityID, provinceIndex >= 0 ? areaMap.get(provinceList.get(provinceIndex).getId()) : null);
        }
    }

    private void refreshCityWheel(boolean displayCache) {
        int province = provinceWheel.getCurrentItem();
        selectedProvince = !provinceList.isEmpty() && provinceList.size() > province ? provinceList.get(province) : null;
        if (selectedProvince != null) {
            cityList = areaMap.get(selectedProvince.getId());
        }
        // A province with no children gets an empty, unfocusable city wheel.
        if (cityList == null) {
            cityList = new ArrayList<GetAreaListData.Area>();
            cityWheel.setFocusable(false);
        } else {
            cityWheel.setFocusable(true);
        }
        AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<GetAreaListData.Area>(getBaseContext(),
                cityList.toArray(new GetAreaListData.Area[cityList.size()]));
        adapter.setItemResource(R.layout.location_text_view);
        adapter.setItemTextResource(R.id.text_view);
        cityWheel.setViewAdapter(adapter);
        // The cached index is used only on the first fill; wheel changes start at the first city.
        cityWheel.setCurrentItem(displayCache ? cityIndex : 0);
        refreshDistrictWheel(displayCache);
    }

    private void refreshDistrictWheel(boolean displayCache) {
        int city = cityWheel.getCurrentItem();
        // An out-of-range city position yields no selected city, and so an empty district list.
        if (cityList.size() > city) {
            selectedCity = cityList.get(city);
        } else {
            selectedCity = null;
        }
        if (null != selectedCity) {
            districtList = areaMap.get(selectedCity.getId());
        }
        if (null == districtList || selectedCity == null) {
            districtList = new ArrayList<GetAreaListData.Area>();
        }
        districtWheel.setFocusable(!districtList.isEmpty());
        AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<GetAreaListData.Area>(getBaseContext(),
                districtList.toArray(new GetAreaListData.Area[districtList.size()]));
        adapter.setItemResource(R.layout.location_text_view);
        adapter.setItemTextResource(R.id.text_view);
        districtWheel.setViewAdapter(adapter);
        // selectedDistrict always follows the wheel position and is null when there are no
        // districts.
        if (!districtList.isEmpty()) {
            if (displayCache) {
                districtWheel.setCurrentItem(districtIndex);
                selectedDistrict = districtList.get(districtIndex);
            } else {
                districtWheel.setCurrentItem(0);
                selectedDistrict = districtList.get(0);
            }
        } else {
            districtWheel.setCurrentItem(0);
            selectedDistrict = null;
        }
    }

    private void initViews() {
        provinceWheel = (WheelView) findViewById(R.id.wheel_province);
        cityWheel = (WheelView) findViewById(R.id.wheel_city);
        districtWheel = (WheelView) findViewById(R.id.wheel_district);
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);
        provinceWheel.setVisibleItems(3);
        cityWheel.setVisibleItems(3);
        districtWheel.setVisibleItems(3);
        // Must run before refreshProvinceWheel, which reads the indices it sets.
        initSelectedArea();
        refreshProvinceWheel();
        ((TextView) findViewById(R.id.location_finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveCity receives all three selections, nulls included, even when no result is
                // set.
                Wellenia.getInstance().saveCity(selectedProvince, selectedCity, selectedDistrict);
                // With neither a province nor a city selected, the activity closes without setting
                // RESULT_OK.
                if (selectedProvince != null || selectedCity != null) {
                    Intent data = new Intent();
                    if (selectedProvince != null) {
                        data.putExtra("province", selectedProvince.toString());
                    }
                    if (selectedCity != null) {
                        data.putExtra("city", selectedCity.toString());
                    }
                    if (selectedDistrict != null) {
                        data.putExtra("district", selectedDistrict.toString());
                    }
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
        ((TextView) findViewById(R.id.location_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            refreshCityWheel(false);
        } else if (wheel == cityWheel) {
            refreshDistrictWheel(false);
        } else if (wheel == districtWheel) {
            // Out-of-range values leave the previous district selected.
            if (districtList.size() > newValue) {
                selectedDistrict = districtList.get(newValue);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // Area data is loaded before the map and list are read, and both must be set before
        // initViews fills the wheels.
        AutoLocationManager.getInstance().loadAreaData();
        areaMap = AutoLocationManager.getInstance().getAreaMap();
        provinceList = AutoLocationManager.getInstance().getProvinceList();
        initViews();
    }
}
