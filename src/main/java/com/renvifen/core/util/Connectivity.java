/*
 * Tracks network reachability and whether the backend is in maintenance. API calls report outcomes
 * through connectivityListener. A maintenance status code, or a third server or thrown error,
 * triggers checkMaintenanceEndpoint, which fetches a status document and calls setMaintenance.
 * setMaintenance acts only when the flag changes, logging analytics and broadcasting a local
 * Intent whose action and boolean extra are both named MAINTENANCE_MODE. The static errorCount is
 * shared by all callers.
 */
package com.renvifen.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.ExtendedHttpStatus;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.OnCompleteListener;
import com.renvifen.core.util.analytics.Analytics;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connectivity {
    /**
     * Counts 5xx responses and thrown errors; it is reset only when maintenance switches from on
     * to off.
     */
    public static int errorCount = 0;
    /**
     * Used both as the broadcast action and as the key of the boolean extra.
     */
    public final static String MAINTENANCE_MODE = "com.renvifen.core.util.Connectivity.MAINTENANCE_MODE";
    private static boolean maintenance = false;
    private static String maintenanceMessage = "";
    private static Date maintenanceUpDate;

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null and the result is false.
        return info != null && info.isConnected();
    }

    public static String getConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // On mobile this returns the subtype name, such as LTE; on other networks the type name,
        // such as WIFI. It returns null when not connected.
        return info != null && info.isConnected() ?
                (info.getType() == ConnectivityManager.TYPE_MOBILE ?
                        info.getSubtypeName() :
                        info.getTypeName()) :
                null;
    }

    public static OnCompleteListener connectivityListener = new OnCompleteListener() {
        @Override
        public void onSuccess() {
            setMaintenance(false);
        }

        @Override
        public void onFailure(int statusCode) {
            // The maintenance code is tested first, so it never counts toward errorCount even if
            // it is 500 or above.
            if (statusCode == ExtendedHttpStatus.MAINTENANCE_MODE.getStatusCode()) {
                checkMaintenanceEndpoint();
            } else if (statusCode >= 500) {
                errorCount++;
            } else {
                // Any other non-5xx code, such as 404, means the server answered, so maintenance
                // is cleared.
                setMaintenance(false);
            }
            // Checked after every failure. For example, three 503s raise the count to 1, 2 and
            // then 3, and the third triggers a check.
            if (errorCount >= 3) {
                checkMaintenanceEndpoint();
            }
        }
        @Override
        public void onError(Throwable error) {
            errorCount++;
            if (errorCount >= 3) {
                checkMaintenanceEndpoint();
            }
        }
    };

    public static void checkMaintenanceEndpoint() {
        Application.getAnalytics().log(Analytics.OPS_maintenance_endpoint_requested);
        // Needs Config.initialize to have set GAME; its lower-case name fills the placeholder in
        // the maintenance URL resource.
        String endpoint = Application.getContext().getString(R.string.maintenance_mode_url_x, Config.GAME.toLowerString());
        APIAsyncClient.getHttpClient().enqueue(new JsonObjectRequest(Request.Method.GET, endpoint, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        if (obj == null) {
                            setMaintenance(false);
                        } else {
                            try {
                                // Status must equal "Down" exactly. A missing Status or Platforms
                                // makes getString or getJSONArray throw JSONException, which is
                                // treated as not in maintenance.
                                if ("Down".equals(obj.getString("Status"))) {
                                    JSONArray platforms = obj.getJSONArray("Platforms");
                                    for (int i = 0; i < platforms.length(); i++) {
                                        // Only an "Android" entry in Platforms counts; an outage
                                        // listed for other platforms alone leads to
                                        // setMaintenance(false).
                                        if ("Android".equals(platforms.getString(i))) {
                                            // Stored before setMaintenance(true) so its toast can
                                            // show them; optString yields "" when Message or
                                            // UpDate is absent.
                                            maintenanceMessage = obj.optString("Message");
                                            maintenanceUpDate = JsonParser.dateFromJSON(obj.optString("UpDate"));
                                            setMaintenance(true);
                                            return;
                                        }
                                    }
                                }
                                setMaintenance(false);
                            } catch (JSONException e) {
                                setMaintenance(false);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request to the status endpoint is treated as no maintenance.
                        setMaintenance(false);
                    }
                }));
    }

    public static void setMaintenance(boolean value) {
        // Repeated reports of the same state neither toast nor broadcast again.
        if (value != maintenance) {
            if(value) {
                Application.getAnalytics().log(Analytics.OPS_maintenance_mode_start);
                Toast.makeText(Application.getContext(), maintenanceMessage + ", up again at " + maintenanceUpDate.toString(), Toast.LENGTH_LONG).show();
            } else {
                errorCount = 0;
                Application.getAnalytics().log(Analytics.OPS_maintenance_mode_end);
            }
            // Assigned before the broadcast so the extra carries the new value.
            maintenance = value;
            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(Application.getContext());
            Intent bIntent = new Intent(MAINTENANCE_MODE);
            bIntent.putExtra(MAINTENANCE_MODE, maintenance);
            mLocalBroadcastManager.sendBroadcast(bIntent);
        }
    }
}
