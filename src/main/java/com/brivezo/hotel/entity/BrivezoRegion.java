/*
 * Holds one region's id, name and kind, and builds regions from server JSON, either singly or from
 * an array. The array method keeps each region the single-object method returns and logs the ones
 * it does not.
 */
package com.brivezo.hotel.entity;

import com.brivezo.hotel.app.BriveZoApp;
import com.brivezo.hotel.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

	public class BrivezoRegion {
		
		private String regionId;
		private String regionName;
		/**
		 * Left null by generateFromJson unless the "type" key is 3 or 4.
		 */
		private BriveZoApp.RegionType regionType;
		
		
		public String getRegionId() {
			return regionId;
		}

		public void setRegionId(String regionId) {
			this.regionId = regionId;
		}

		public String getRegionName() {
			return regionName;
		}

		public void setRegionName(String regionName) {
			this.regionName = regionName;
		}
		
		public BriveZoApp.RegionType getRegionType() {
			return regionType;
		}

		public void setRegionType(BriveZoApp.RegionType regionType) {
			this.regionType = regionType;
		}

		public static BrivezoRegion generateFromJson(JSONObject json) {
			BrivezoRegion region = new BrivezoRegion();

	        try {
	        	if(json.has("id")){
	        		region.setRegionId(json.getString("id"));
	        	}
	        	if(json.has("name")){
	        		region.setRegionName(json.getString("name"));
	        	}
	        	if(json.has("type")){
	        		// Type 3 maps to District and 4 to Area. Any other number, such as 5, leaves
	        		// regionType null, as a missing key does. A value getInt cannot convert
	        		// throws, and the method then returns null.
	        		int i = json.getInt("type");
	        		if(i == 3){
	        			region.setRegionType(BriveZoApp.RegionType.District);
	        		}
	        		if(i == 4){
	        			region.setRegionType(BriveZoApp.RegionType.Area);
	        		}
	        	}
	        } catch (JSONException e) {
	        	Log.d("parse brivezo region error, json: " + json);
	        	region = null;
	        }

	        return region;
		}

		
		/**
		 * Returns null for a null array. A failed single parse is logged and skipped, while an
		 * element that is not a JSON object ends the loop early and keeps the regions parsed
		 * before it.
		 */
		public static List<BrivezoRegion> generateArrayFromJson(JSONArray jsonArray) {
	        List<BrivezoRegion> list = null;

	        if (jsonArray != null) {
	            list = new ArrayList<BrivezoRegion>();
	            int length = jsonArray.length();

	            try {
	                for (int i = 0; i < length; i++) {
	                    JSONObject json = jsonArray.getJSONObject(i);
	                    BrivezoRegion order = generateFromJson(json);

	                    if (order != null) {
	                        list.add(order);
	                    } else {
	                        Log.d("parse brivezo Order error, json: " + json);
	                    }
	                }
	            } catch (JSONException e) {
	                Log.w("Json parse error when pares BrivezoOrder.");
	            }
	        }

	        return list;
	    }
	}
