/*
 * Collects app helpers on one eagerly built singleton: a rated flag saved in the default shared
 * preferences, analytics events, the JSON field reading that BaseManager relies on, and locale and
 * device-id lookup. It also turns the IP-info map from StaticManager into a map coordinate or a
 * display string. The store-opening methods go through AppManager's main activity, so they need
 * setMainActivity to have run first, and feedback is posted through BaseManager. The constructor
 * reads preferences through AppManager's context, so the class must not be used before the
 * application's onCreate.
 */
package pro.rennotec.onevpnandroid.manager;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vpn.superfastvpn.vpn.fast.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.rennotec.onevpnandroid.controller.MainActivity;
import pro.rennotec.onevpnandroid.network.ApiCallback;
import pro.rennotec.onevpnandroid.network.ApiError;
import pro.rennotec.onevpnandroid.network.ResultCallback;
import pro.rennotec.onevpnandroid.object.Coordinate;

// This is the class help to manage some foundation things

public class UtilManager extends BaseManager {

    private static UtilManager instance = new UtilManager();

    public static UtilManager getInstance() {
        return instance;
    }

    private static final String TAG = "Utils";

    private boolean isUserRated = false;

    private static final String kPREFERENCE_IS_USER_RATED = "kPREFERENCE_IS_USER_RATED";
    private final Random RANDOM_GENERATOR = new Random();

    private UtilManager() {
        // Loads the saved flag so isUserRated is correct before any setter call; a fresh install
        // reads false.
        this.restoreIsUserRated();
    }

    private void restoreIsUserRated() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppManager.getAppContext());
        isUserRated = sharedPreferences.getBoolean(kPREFERENCE_IS_USER_RATED, false);
    }

    public void setIsUserRated(boolean isUserRated) {
        this.isUserRated = isUserRated;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppManager.getAppContext());
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putBoolean(kPREFERENCE_IS_USER_RATED, this.isUserRated);
        // commit writes synchronously, so the flag is on disk when this method returns.
        e.commit();
    }

    public boolean isUserRated() {
        return isUserRated;
    }

    public void logConnectToVPNServerEvent(String serverName) {
        Tracker mTracker = AppManager.getInstance().getDefaultTracker();
        // Each call sends one Connection/connectToVPNServer event, labelled with the server name.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Connection")
                .setAction("connectToVPNServer")
                .setLabel(serverName)
                .build());
    }

    public Random getRandomGenerator() {
        return RANDOM_GENERATOR;
    }

    // Method to check whether a text is valid JSON
    public boolean isJsonValid(String jsonText) {
        try {
            // Tries an object first, then an array, and the text is valid if either parses.
            // Example: "[1,2]" fails as an object and passes as an array, so the result is true.
            JSONObject json = new JSONObject(jsonText);
        } catch (JSONException ex) {
            try {
                JSONArray array = new JSONArray(jsonText);
            } catch (JSONException e) {
                return false;
            }
        }
        return true;
    }

    // Method to get field from JSON
    public String getJsonField(JSONObject jsonObject, String key) {
        String defaultResult = "";
        return getJsonField(jsonObject, key, defaultResult);
    }

    /**
     * getString turns numbers and booleans into text, so {"success": true} yields "true". A
     * missing key keeps defaultResult and prints the stack trace.
     */
    public String getJsonField(JSONObject jsonObject, String key, String defaultResult) {
        String result = defaultResult;

        try {
            result = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    // Method to get field from JSON
    public String getJsonField(String jsonDataString, String key) {
        String result = "";

        try {
            // Text that does not parse as a JSON object, including an array, gives "".
            JSONObject jsonObject = new JSONObject(jsonDataString);

            result = getJsonField(jsonObject, key, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @TargetApi(24)
    public Locale getCurrentLocale() {
        // From Android N, the first entry of the locale list is used; older releases use the
        // single configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return AppManager.getAppContext().getResources().getConfiguration().getLocales().get(0);
        } else {
            return AppManager.getAppContext().getResources().getConfiguration().locale;
        }
    }

    public JSONObject parseJsonString(String response) {
        JSONObject object = null;
        try {
            // Returns null instead of throwing when the text is not a JSON object.
            object = new JSONObject(response);
        } catch (JSONException e) {
        }

        return object;
    }

    public String getUDID() {
        // Returns the Settings.Secure.ANDROID_ID value for this device, which sendFeedback sends
        // as udid.
        String androidID = Settings.Secure.getString(AppManager.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidID;
    }

    // Open Google Play to rate or comment
    public void openGooglePlay() {
        MainActivity mainActivity = AppManager.getInstance().getMainActivity();
        String appPackageName = mainActivity.getPackageName(); // getPackageName() from Context or Activity object
        try {
            // Tries the store app's market scheme first and falls back to the web store page when
            // no app handles it. The main activity must already be set.
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public Coordinate getGeoInfo(Map<String, Object> ipInfo) {

        Double lat = 22.2855;
        Double lng = 34.1577;
        Coordinate coordinate;

        if (ipInfo == null) {
            coordinate = new Coordinate();
            // new BigDecimal(double) keeps the exact binary value, so the coordinate carries the
            // double's full expansion rather than the short literal.
            coordinate.setLat(new BigDecimal(lat));
            coordinate.setLng(new BigDecimal(lng));
        } else {
            // A failed cast or a missing key keeps the value already held. Only the failing
            // coordinate falls back, and one read earlier is kept.
            try {

                // StaticManager stores these entries as Double values taken from getDouble, so its
                // maps pass this cast.
                lat = (double) (Double) ipInfo.get(AppManager.getAppContext().getString(R.string.static_manager_key_coordinate_lat));
                lng = (double) (Double) ipInfo.get(AppManager.getAppContext().getString(R.string.static_manager_key_coordinate_lng));

            } catch (Exception e) {
            }

            coordinate = new Coordinate();
            coordinate.setLat(new BigDecimal(lat));
            coordinate.setLng(new BigDecimal(lng));
        }

        return coordinate;
    }

    public String getConnectionIPDetailsString(Map<String, Object> ipInfo) {
        if (ipInfo == null) {
            // Placeholder text shown when no IP info is available.
            return "---  ---";
        } else {
            String ipAddress = "";
            String city;

            try {
                String country_name = (String) ipInfo.get(AppManager.getAppContext().getString(R.string.static_manager_key_country_name));
                String region_name = (String) ipInfo.get(AppManager.getAppContext().getString(R.string.static_manager_key_region_name));
                city = (String) ipInfo.get(AppManager.getAppContext().getString(R.string.static_manager_key_city));
                ipAddress = (String) ipInfo.get(AppManager.getAppContext().getString(R.string.static_manager_key_ip));

                // The place name falls back from city to region to country. Example: city "" and
                // region "Central" give the IP address, two spaces, then Central. If an entry is
                // missing, equals throws, so the place becomes "" while the IP address read
                // earlier is kept.
                if (city.equals("")) {
                    if (region_name.equals("")) {
                        if (country_name.equals("")) {
                            city = "";
                        } else {
                            city = country_name;
                        }
                    } else {
                        city = region_name;
                    }
                }
            } catch (Exception e) {
                city = "";
            }
            return ipAddress + "  " + city;
        }
    }

    public void openiOSLink() {
        MainActivity mainActivity = AppManager.getInstance().getMainActivity();
        String link = StaticManager.getInstance().getiOSDownloadLink();
        String lang = getCurrentLocale().getLanguage();

        if (link != null) {

            // For the language code ja, the store region segment becomes jp, and for zh it becomes
            // hk; other languages keep the stored link. A null link opens nothing.
            if (lang.contains("ja")) {
                link = link.replace("/us/", "/jp/");
            } else if (lang.contains("zh")) {
                link = link.replace("/us/", "/hk/");
            }
            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    // Post the user's feedback, with this device's id, to the API
    public void sendFeedback(String message, final ResultCallback<Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("message", message);
        // UtilManager keeps the default apiURLPath of null, so this posts to the endpoint plus
        // feedback.
        params.put("udid", getUDID());

        postRequest("feedback", params, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // callback is called without a null check, so it must not be null. Both the result
                // and the error go to onResult.
                callback.onResult(result, null);
            }

            @Override
            public void onFailed(ApiError error) {
                callback.onResult(null, error);
            }
        });
    }
}
