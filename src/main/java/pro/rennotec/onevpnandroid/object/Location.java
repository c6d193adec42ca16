/*
 * Builds one location from a JSON object of the API's list: id, name, icon address and
 * coordinates, all required.
 */
package pro.rennotec.onevpnandroid.object;

import android.net.Uri;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

// This is the class hold a location of the API's server list

public class Location {

    private String id;
    private String displayName;
    private Uri icon;
    private Coordinate geo;

    // Made from a location of the API's servers/list answer
    public Location(JSONObject json) throws JSONException {
        // Any missing key throws JSONException out of the constructor, so no half-built location
        // is returned.
        id = json.getString("id");
        displayName = json.getString("name");
        icon = Uri.parse(json.getString("icon"));

        JSONObject geoJson = json.getJSONObject("geo");
        geo = new Coordinate();
        // lat and lng are read as strings and parsed as BigDecimal, so a value like "35.6895"
        // keeps its exact digits until getLat turns it into a double.
        geo.setLat(new BigDecimal(geoJson.getString("lat")));
        geo.setLng(new BigDecimal(geoJson.getString("lng")));
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getIcon() {
        return icon;
    }

    public Coordinate getGeo() {
        return geo;
    }
}
