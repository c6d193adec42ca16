/*
 * Holds the server locations and drives the VPN connection through one shared instance. Creating
 * it registers it with the VPN engine's state service and loads the locations from the API, making
 * the first one current. connectVpn asks the API for a server of the current location, gets the
 * permission through VpnConnector, then hands the address to the engine, whose later changes come
 * back through stateChanged. States, location changes and suspensions go out as app-wide
 * broadcasts, which is how screens learn of them.
 */
package pro.rennotec.onevpnandroid.manager;

import android.content.Intent;
import android.os.Bundle;

import com.vpn.superfastvpn.vpn.fast.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.logic.VpnStateService;

import pro.rennotec.onevpnandroid.network.ApiCallback;
import pro.rennotec.onevpnandroid.network.ApiError;
import pro.rennotec.onevpnandroid.network.ResultCallback;
import pro.rennotec.onevpnandroid.object.Location;
import pro.rennotec.onevpnandroid.object.VpnServer;

// This is the class help to manage the locations and the VPN connection

public class VpnManager extends BaseManager implements VpnStateService.VpnStateListener {

    /**
     * Created eagerly. Through BaseManager it reads AppManager's instance, so this class must
     * first load after AppManager.onCreate.
     */
    private static VpnManager instance = new VpnManager();

    public static VpnManager getInstance() {
        return instance;
    }

    public static final String VPN_MANAGER_CONNECTION_STATE_CHANGED = "VPN_MANAGER_CONNECTION_STATE_CHANGED";
    public static final String VPN_MANAGER_CURRENT_LOCATION_DID_CHANGED = "VPN_MANAGER_CURRENT_LOCATION_DID_CHANGED";
    public static final String VPN_MANAGER_SESSION_SUSPENDED = "VPN_MANAGER_SESSION_SUSPENDED";

    // The API's error tag for a connection refused because the session is suspended
    private static final String kERROR_SESSION_SUSPENDED = "session_suspended";

    private final VpnStateService vpnStateService = new VpnStateService();
    /**
     * Mirrors the engine's state, but also holds CONNECTING while the API and permission steps
     * run, before the engine has started.
     */
    private VpnStateService.State vpnState = VpnStateService.State.DISABLED;

    private List<Location> locations = new ArrayList<>();
    private Location currentLocation;
    private VpnServer currentVpnServer;

    private VpnManager() {
        vpnStateService.registerListener(this);
        loadLocations();
    }

    @Override
    protected String apiURLPath() {
        return "servers";
    }

    // Load the locations from the API, the first one is current until the user picks another
    private void loadLocations() {
        getRequest("list", null, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // Filled as a fresh list and swapped in at the end; entries parsed before a bad
                // one are kept.
                List<Location> loaded = new ArrayList<>();
                try {
                    JSONArray array = (JSONArray) result;
                    for (int i = 0; i < array.length(); i++) {
                        loaded.add(new Location(array.getJSONObject(i)));
                    }
                } catch (JSONException | ClassCastException e) {
                    e.printStackTrace();
                }
                locations = loaded;

                // A location already chosen is kept, and an empty list leaves none current.
                if (currentLocation == null && !locations.isEmpty()) {
                    setCurrentLocation(locations.get(0));
                }
            }

            @Override
            public void onFailed(ApiError error) {
            }
        });
    }

    public List<Location> getLocations() {
        return locations;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(Location location) {
        currentLocation = location;
        mContext.sendBroadcast(new Intent(VPN_MANAGER_CURRENT_LOCATION_DID_CHANGED));
    }

    public VpnServer getCurrentVpnServer() {
        return currentVpnServer;
    }

    public VpnStateService.State getVpnState() {
        return vpnState;
    }

    private void setVpnState(VpnStateService.State state) {
        vpnState = state;

        Intent intent = new Intent(VPN_MANAGER_CONNECTION_STATE_CHANGED);
        // The state travels as a Serializable extra under a key read from resources, so receivers
        // can read it without asking this class.
        intent.putExtra(mContext.getString(R.string.vpn_manager_intent_vpn_state), state);
        mContext.sendBroadcast(intent);
    }

    // Ask the API for a server of the current location, then hand it to the VPN engine
    public void connectVpn() {
        // Set first, so listeners see CONNECTING even when there is no location and the state
        // drops straight back to DISABLED.
        setVpnState(VpnStateService.State.CONNECTING);
        if (currentLocation == null) {
            setVpnState(VpnStateService.State.DISABLED);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("location", currentLocation.getId());
        params.put("udid", UtilManager.getInstance().getUDID());

        getRequest("connect", params, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The user disconnected while the API answered
                if (vpnState != VpnStateService.State.CONNECTING) {
                    // Any state but CONNECTING ends here, so the server is neither stored nor
                    // used.
                    return;
                }
                try {
                    currentVpnServer = new VpnServer((JSONObject) result);
                } catch (JSONException | ClassCastException e) {
                    setVpnState(VpnStateService.State.DISABLED);
                    return;
                }

                // The permission step comes only after the server is known; a refusal ends in
                // DISABLED without touching the engine.
                new VpnConnector(new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean prepared, ApiError error) {
                        if (prepared) {
                            Bundle profile = new Bundle();
                            profile.putString("gateway", currentVpnServer.getAddress());
                            // From here the engine reports its own states through stateChanged, so
                            // CONNECTING is replaced by whatever it sets next.
                            vpnStateService.connect(profile, true);
                        } else {
                            setVpnState(VpnStateService.State.DISABLED);
                        }
                    }
                }).prepare(mContext);
            }

            @Override
            public void onFailed(ApiError error) {
                setVpnState(VpnStateService.State.DISABLED);
                // The constant is the receiver of equals, so a network failure's null tag simply
                // gives false.
                if (kERROR_SESSION_SUSPENDED.equals(error.getErrorTag())) {
                    mContext.sendBroadcast(new Intent(VPN_MANAGER_SESSION_SUSPENDED));
                }
            }
        });
    }

    public void disconnectVpn() {
        // Before the engine starts, e.g. during the API call, only the state is reset; that
        // DISABLED is what makes a pending connect answer be dropped.
        if (vpnStateService.getState() == VpnStateService.State.DISABLED) {
            setVpnState(VpnStateService.State.DISABLED);
        } else {
            vpnStateService.disconnect();
        }
    }

    // The VPN engine's state changed
    @Override
    public void stateChanged() {
        // Each engine change goes out as the same broadcast that connectVpn's own steps send.
        setVpnState(vpnStateService.getState());
    }
}
