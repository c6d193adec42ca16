/*
 * Reads the gateway address out of the API's connect answer; a missing address throws
 * JSONException, which connectVpn turns into DISABLED.
 */
package pro.rennotec.onevpnandroid.object;

import org.json.JSONException;
import org.json.JSONObject;

// This is the class hold the server that the API gives for a connection

public class VpnServer {

    // The gateway that the VPN engine connects to
    private String address;

    // Made from the API's servers/connect answer
    public VpnServer(JSONObject json) throws JSONException {
        address = json.getString("address");
    }

    public String getAddress() {
        return address;
    }
}
