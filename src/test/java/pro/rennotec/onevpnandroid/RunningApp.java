/*
 * Base of the app's Robolectric tests. Before each test it starts StandInServer and replaces the
 * managers' singletons, and it offers helpers to launch the main screen, wait for background work
 * and read a label.
 */
package pro.rennotec.onevpnandroid;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

import pro.rennotec.onevpnandroid.controller.MainActivity;
import pro.rennotec.onevpnandroid.manager.AdManager;
import pro.rennotec.onevpnandroid.manager.StaticManager;
import pro.rennotec.onevpnandroid.manager.UtilManager;
import pro.rennotec.onevpnandroid.manager.VpnManager;
import standin.Start;
import standin.StandInServer;

// The app as the start runs it, against the stand-in servers. Every test keeps the one sandbox configuration.
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {

    // Each test has a new AppManager, while the managers' singletons outlive it in the sandbox: make them anew
    @Before
    public void newManagers() throws Exception {
        // Started before the managers are made, since VpnManager's constructor sends its location
        // request at once.
        StandInServer.start();
        for (Class<?> manager : new Class<?>[] {StaticManager.class, UtilManager.class, AdManager.class, VpnManager.class}) {
            Constructor<?> constructor = manager.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            // A static field, so the target object is null; the private constructor runs anew and
            // redoes its start-up work.
            instance.set(null, constructor.newInstance());
        }
    }

    // MainActivity once the API's locations are in, with the VPN permission given before
    protected static MainActivity launchWithLocations() throws Exception {
        // A null prepare result makes VpnService.prepare return null, so VpnConnector treats the
        // permission as already given.
        ShadowVpnService.setPrepareResult(null);
        MainActivity main = (MainActivity) Start.launch();
        // Locations load in the background; a current location is set only once the list has
        // arrived.
        settle(() -> VpnManager.getInstance().getCurrentLocation() != null);
        return main;
    }

    protected static void settle(BooleanSupplier condition) throws InterruptedException {
        // Fails the test with this message when Start.settle reports false.
        assertTrue("the app did not settle", Start.settle(condition));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
