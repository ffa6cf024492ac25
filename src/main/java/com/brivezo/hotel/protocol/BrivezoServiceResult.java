/*
 * Wraps a server reply as status, error and action fields plus the raw JSON object. It falls back
 * to -1, empty strings and null when fields or the object are missing. makeBadNetworkResult builds
 * the offline variant with status 400 and no JSON.
 */
package com.brivezo.hotel.protocol;

import android.widget.Toast;

import com.brivezo.hotel.activity.ActivityMain;
import com.brivezo.hotel.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BrivezoServiceResult {
	
	private int status;
	private String error;
	private String action;
	private JSONObject jsonObject;
	
	protected BrivezoServiceResult(JSONObject jsObject) {
		status = -1;
		error = "";
		action = "";
		jsonObject = null;
		if (null != jsObject) {
			this.jsonObject = jsObject;
			// A JSONException, such as a non-integer status, is logged, and any fields already
			// read keep their values.
			try {
				if (jsObject.has("status")) {
					status = jsObject.getInt("status");
				}
				
				if (jsObject.has("error")) {
					error = jsObject.getString("error");
				}
				if (jsObject.has("action")) {
					action = jsObject.getString("action");
				}
				
				// The toast is posted through runOnUiThread because construction may happen off
				// the UI thread. It is skipped when the main activity instance is null.
				if (status == IBrivezoServiceBase.LOGIN_EXPIRED && 
						ActivityMain.Instance != null) {
					ActivityMain.Instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ActivityMain.Instance, "登录已过期, 请您重新登录", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.w("init service result error: " + e.getMessage());
			}
		}		
	}
	
	public static BrivezoServiceResult makeResult(JSONObject object) {
		return new BrivezoServiceResult(object);
	}
	
	public static BrivezoServiceResult makeBadNetworkResult() {
		// Passing null JSON leaves getJsonObject null, so callers must check the status before
		// reading it.
		BrivezoServiceResult error = new BrivezoServiceResult(null);
		error.status = IBrivezoServiceBase.NETWORK_UNAVAILALBE;
		error.error = "network unavailable";
		return error;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getError() {
		return error;
	}
	
	public String getAction() {
		return action;
	}
	
	public JSONObject getJsonObject() {
		return jsonObject;
	}

}
