/*
 * Parses a weather JSON reply into a status code and a list of cities, each holding an info object
 * and a list of day forecasts. The outer fromJson passes each element of data.city to
 * WeatherCityData, which passes each element of days.day to WeatherDayData. Each level returns
 * false on null input and also catches exceptions, returning false for them.
 */
package com.zalveno.appbase.prj.weather.model;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SinaWeatherData extends Model{
	
	public String statusCode;
	public List<WeatherCityData> cities = new ArrayList<WeatherCityData>();
	
	@Override
	public boolean fromJson(JSONObject json) {
		boolean retVal = false;
	
		if (json != null) {
			try {
				// If "status" or "data" is absent, the following call on it throws and the catch
				// returns false; when only "data" is missing, statusCode has already been updated.
				cities.clear();
				JSONObject status = json.optJSONObject("status");
				statusCode = status.optString("code");
				
				JSONObject data = json.optJSONObject("data");
				JSONArray cityJSONArray = data.optJSONArray("city");

				// A new list replaces the cleared one, so a caller holding the old list sees it
				// empty.
				cities = new ArrayList<SinaWeatherData.WeatherCityData>();
				
				if (cityJSONArray != null) {
					for (int i = 0; i < cityJSONArray.length(); i++) {
							JSONObject cityJSONObject = cityJSONArray.optJSONObject(i);
							WeatherCityData city = new WeatherCityData();
							// A city entry that is not an object still adds an empty
							// WeatherCityData, since fromJson on null only returns false.
							city.fromJson(cityJSONObject);
							cities.add(city);
					}
				}
				retVal = true;
			} catch (Exception e) {
				e.printStackTrace();
				retVal = false;
			}
		}
		
		return retVal;
	}
	
	public static class WeatherCityData extends Model {
		private WeatherCityInfo info;
		private List<WeatherDayData> days = new ArrayList<SinaWeatherData.WeatherDayData>();
		private int index = -1;
		
		@Override
		public boolean fromJson(JSONObject json) {
			boolean retVal = false;
		
			if (json != null) {
				try {
					// Info is assigned before the days lookup, so a missing "days" object throws
					// and returns false while leaving the new info set.
					days.clear();
					WeatherCityInfo info = new WeatherCityInfo();
					info.fromJson(json.optJSONObject("info"));
					this.info = info;
					
					JSONObject data = json.optJSONObject("days");
					JSONArray daysJSONArray = data.optJSONArray("day");

					if (daysJSONArray != null) {
						for (int i = 0; i < daysJSONArray.length(); i++) {
								JSONObject dayJSONObject = daysJSONArray.optJSONObject(i);
								WeatherDayData day = new WeatherDayData();
								day.fromJson(dayJSONObject);
								days.add(day);
						}
					}
					retVal = true;
				} catch (Exception e) {
					e.printStackTrace();
					retVal = false;
				}
			}
			
			return retVal;
		}
	}
	
	public static class WeatherCityInfo extends Model {
	}
	
	public static class WeatherDayData extends Model {
	    private String daySky;
	    private String nightSky;
	    private String dayWind;
	    private String nightWind;
	    private String dayTemp;
	    private String nightTemp;
	    private String dayDirection;
	    private String nightDirection;
	    private String dayPower;
	    
	    private String nightPower;
	    
		@Override
		public boolean fromJson(JSONObject json) {
			boolean retVal = false;
		
			if (json != null) {
				// Keys pair day and night by the suffixes 1 and 2 (s sky, f wind, t temperature, p
				// power, d direction); a missing key yields an empty string.
				daySky = json.optString("s1");
				nightSky = json.optString("s2");
				dayWind = json.optString("f1");
				nightWind = json.optString("f2");
				dayTemp = json.optString("t1");
				nightTemp = json.optString("t2");
				dayPower = json.optString("p1");
				nightPower = json.optString("p2");
				dayDirection = json.optString("d1");
				nightDirection = json.optString("d2");
				retVal = true;
			}
			
			return retVal;
		}
	}
}
