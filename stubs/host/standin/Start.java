/* The start: stands in for the Android host's launcher, whose host here is Robolectric. It starts the stand-in servers,
   has Robolectric create the app from its manifest (AppManager, then the launcher activity), runs the main looper until
   the first screen has settled, and prints what MainActivity shows. */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.vpn.superfastvpn.vpn.fast.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    // Runs the main looper (its clock 20 ms a step), letting the network's threads answer, until the condition holds (at most 20 s)
    public static boolean settle(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        return false;
    }

    // The launcher activity of the app's manifest, created and settled
    public static Activity launch() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible in one call, where on a
        // device the system drives these steps one by one.
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle(() -> activity.findViewById(R.id.header_info).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("status:   " + ((TextView) activity.findViewById(R.id.connection_status_label)).getText());
        System.out.println("title:    " + ((TextView) activity.findViewById(R.id.header_status_title)).getText());
        System.out.println("subtitle: " + ((TextView) activity.findViewById(R.id.header_status_subtitle)).getText());
        System.out.println("toggle:   " + (((ToggleButton) activity.findViewById(R.id.toggleButton)).isChecked() ? "on" : "off"));
    }
}
