/*
 * Fetches JSON through JsonHttpClient.requestJson. When the reply has an "error" string, it adds
 * that string as a one-element "error_list" array, the shape PropertyDetails.onDataReceived reads.
 * A null reply, or one without "error", is returned unchanged.
 */
package com.pridevo.android.network;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorListRequest {
    public Object fetchJson(String url, boolean cookie, String method, Context ctx) {

        JSONObject result = JsonHttpClient.requestJson(url, cookie, method, ctx);
        try {
            if (result != null && result.has("error")) {
                Log.d("LODGEAPP", "Network: " + result.toString());
                String error = result.getString("error");
                JSONArray errorArr = new JSONArray();
                errorArr.put(error);
                result.put("error_list", errorArr);
            }
        } catch (Exception ex) {
            Log.e("LODGEAPP", ex.getMessage(), ex);
        }
        return result;
    }
}
