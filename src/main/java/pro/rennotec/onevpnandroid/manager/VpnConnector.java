/*
 * Gets the system's VPN permission and tells the callback whether the connection may go on. If
 * permission is already given it answers at once; otherwise it listens for its own broadcast and
 * has MainActivity show the system's request, so a main activity must exist.
 */
package pro.rennotec.onevpnandroid.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;

import com.vpn.superfastvpn.vpn.fast.R;

import pro.rennotec.onevpnandroid.network.ResultCallback;

// This is the class ask for the VPN permission before a connection goes on.
// MainActivity.onActivityResult hands the permission's result on as VPN_CONNECTOR_PREPARE_VPN.

public class VpnConnector extends BroadcastReceiver {

    public static final String VPN_CONNECTOR_PREPARE_VPN = "VPN_CONNECTOR_PREPARE_VPN";

    // Told true when the connection may go on
    private final ResultCallback<Boolean> callback;

    public VpnConnector(ResultCallback<Boolean> callback) {
        this.callback = callback;
    }

    public void prepare(Context context) {
        Intent intent = VpnService.prepare(context);
        if (intent == null) {
            // Already allowed
            callback.onResult(true, null);
            return;
        }

        // Registered before the request starts, so the relayed result cannot arrive unheard.
        context.registerReceiver(this, new IntentFilter(VPN_CONNECTOR_PREPARE_VPN));
        AppManager.getInstance().getMainActivity().startActivityForResult(intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistered first, so each prepare call gets at most one answer; a missing result extra
        // counts as cancelled, so only RESULT_OK lets the connection go on.
        context.unregisterReceiver(this);
        int resultCode = intent.getIntExtra(context.getString(R.string.vpn_connector_intent_result), Activity.RESULT_CANCELED);
        callback.onResult(resultCode == Activity.RESULT_OK, null);
    }
}
