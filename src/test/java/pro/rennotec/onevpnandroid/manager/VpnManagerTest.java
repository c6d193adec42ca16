/*
 * Runs connect, disconnect, a suspended session, and the VPN permission's refusal and grant
 * through MainActivity's controls, checking the labels that follow each VpnManager state.
 */
package pro.rennotec.onevpnandroid.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.vpn.superfastvpn.vpn.fast.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

import pro.rennotec.onevpnandroid.RunningApp;
import pro.rennotec.onevpnandroid.controller.MainActivity;

public class VpnManagerTest extends RunningApp {

    @Test
    public void connectShowsTheServerAndLocation() throws Exception {
        MainActivity main = launchWithLocations();

        // The toggle button asks for a connection.
        main.findViewById(R.id.toggleButton).performClick();
        settle(() -> text(main, R.id.connection_status_label).equals("Connected"));

        // StandInServer may give either of two Tokyo servers, hence the pattern; the server's
        // address and the location's name are joined by two spaces.
        assertTrue(text(main, R.id.header_status_subtitle).matches("jp[12]\\.vpn\\.appbackend\\.example  Tokyo"));
        assertEquals("Your connection is secured", text(main, R.id.header_status_title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.header_rating).getVisibility());
        assertTrue(((SwitchCompat) main.findViewById(R.id.menu_switch)).isChecked());
        // The connection also leaves a Tracker log with the connect action and an InterstitialAd
        // log; both arrive later, so they are waited for.
        settle(() -> ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("action=connectToVPNServer")));
        settle(() -> !ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }

    @Test
    public void disconnectShowsTheIpAgain() throws Exception {
        MainActivity main = launchWithLocations();
        ((SwitchCompat) main.findViewById(R.id.menu_switch)).performClick();
        settle(() -> text(main, R.id.connection_status_label).equals("Connected"));

        main.findViewById(R.id.toggleButton).performClick();
        // After the disconnect the subtitle goes back to the IP and its place.
        settle(() -> text(main, R.id.connection_status_label).equals("Disconnected")
                && text(main, R.id.header_status_subtitle).equals("127.0.0.1  Chiyoda"));
        assertEquals("Your connection is not secured", text(main, R.id.header_status_title));
    }

    @Test
    public void suspendedSessionIsRefusedWithAnAlert() throws Exception {
        MainActivity main = launchWithLocations();
        // With this ANDROID_ID the connect request is refused as suspended, as the alert below
        // shows.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "suspended-device");

        main.findViewById(R.id.toggleButton).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.alert_suspended_message), message.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The refusal also leaves the state DISABLED.
        settle(() -> text(main, R.id.connection_status_label).equals("Disconnected"));
    }

    @Test
    public void vpnPermissionRefusedStopsTheConnectionGrantedLetsItGoOn() throws Exception {
        MainActivity main = launchWithLocations();
        // A non-null prepare result means the permission is not yet given, so VpnConnector asks
        // for it through MainActivity.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        ShadowActivity shadowMain = shadowOf(main);

        main.findViewById(R.id.toggleButton).performClick();
        // The request comes only after the API's connect answer, so the test waits for it.
        settle(() -> shadowMain.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowMain.getNextStartedActivityForResult();
        // VpnConnector always uses request code 0.
        assertEquals(0, request.requestCode);
        // The cancel is relayed to VpnConnector and ends the attempt in DISABLED.
        shadowMain.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        settle(() -> text(main, R.id.connection_status_label).equals("Disconnected"));

        main.findViewById(R.id.toggleButton).performClick();
        settle(() -> shadowMain.peekNextStartedActivityForResult() != null);
        // Granting lets the same flow go on to the engine.
        shadowMain.receiveResult(shadowMain.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        settle(() -> text(main, R.id.connection_status_label).equals("Connected"));
    }
}
