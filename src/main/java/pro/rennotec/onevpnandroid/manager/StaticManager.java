package pro.rennotec.onevpnandroid.manager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.vpn.superfastvpn.vpn.fast.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pro.rennotec.onevpnandroid.network.ResultCallback;
import pro.rennotec.onevpnandroid.network.ApiError;

// This is the class help to manage the App static data.

public class StaticManager extends BaseManager {

    private static final String TAG = StaticManager.class.getSimpleName();

    /**
     * Created eagerly. Through BaseManager it reads AppManager's instance, so this class must
     * first load after AppManager.onCreate.
     */
    private static StaticManager instance = new StaticManager();

    public static StaticManager getInstance() {
        return instance;
    }

    private String iOSDownloadLink;
    private String androidDownloadLink;
    /**
     * Stays false until a response to getRequest or postRequest carries an "inReview" field.
     */
    private boolean isReview;

    public String getiOSDownloadLink() {
        return iOSDownloadLink;
    }

    public void setiOSDownloadLink(String iOSDownloadLink) {
        this.iOSDownloadLink = iOSDownloadLink;
    }

    public String getAndroidDownloadLink() {
        return androidDownloadLink;
    }

    public void setAndroidDownloadLink(String androidDownloadLink) {
        this.androidDownloadLink = androidDownloadLink;
    }

    public boolean isReview() {
        return isReview;
    }

    public void setReview(boolean review) {
        isReview = review;
    }

    // Get IP Address API
    public void getIPAdderss(final ResultCallback<Map<String, Object>> callback) {
        // Prepare for the result
        final Map<String, Object> result = new HashMap<>();

        // This calls a fixed outside host instead of kAPI_ENDPOINT, so the success/data envelope
        // handling in BaseManager does not apply here.
        String apiURL = "http://ip-api.com/json";
        // Do a Network GET request
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, apiURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Return object need to be
                /*
                 "status": "success",
                 "continent": "Asia",
                 "continentCode": "AS",
                 "country": "Hong Kong SAR China",
                 "countryCode": "HK",
                 "region": "HK",
                 "regionName": "Central and Western",
                 "city": "Sheung Wan",
                 "timezone": "Asia/Hong_Kong",
                 "lat": 22.2855,
                 "lon": 101.1577,
                 "query": "<ip address>"
                 */

                ApiError apiError = null;
                try {

                    // The fields are read in order, and the first missing one stops the remaining
                    // puts. The callback then receives no map, with the error.
                    double coordinates_lat = response.getDouble("lat");
                    double coordinates_lng = response.getDouble("lon");
                    String country_name = response.getString("country");
                    String region_name = response.getString("regionName");
                    String city = response.getString("city");
                    String ip_address = response.getString("query");

                    // The map keys are string resources. getGeoInfo and
                    // getConnectionIPDetailsString read values back under the same keys, so the
                    // keys must stay in step.
                    result.put(mContext.getString(R.string.static_manager_key_coordinate_lat), coordinates_lat);
                    result.put(mContext.getString(R.string.static_manager_key_coordinate_lng), coordinates_lng);
                    result.put(mContext.getString(R.string.static_manager_key_country_name), country_name);
                    result.put(mContext.getString(R.string.static_manager_key_region_name), region_name);
                    result.put(mContext.getString(R.string.static_manager_key_city), city);
                    result.put(mContext.getString(R.string.static_manager_key_ip), ip_address);

                } catch (JSONException e) {
                    // Error, such as a failed look-up's reply
                    apiError = new ApiError(e.getMessage());
                }

                // The callback is optional. The map is null when a field was missing.
                if (callback != null) {
                    callback.onResult(apiError == null ? result : null, apiError);
                }
            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the result is null. UtilManager treats a null map as unknown
                // location.
                ApiError apiError = new ApiError(error.getMessage());
                if (callback != null) {
                    callback.onResult(null, apiError);
                }
            }
        });

        AppManager.getInstance().addToRequestQueue(request);
    }
}
