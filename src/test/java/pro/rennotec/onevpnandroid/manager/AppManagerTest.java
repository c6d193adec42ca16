/*
 * Tests AppManager's ad unit id checkers and its tracking of when the app comes to the foreground,
 * counted by APP_MANAGER_APP_DID_BECOME_ACTIVE broadcasts.
 */
package pro.rennotec.onevpnandroid.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pro.rennotec.onevpnandroid.RunningApp;
import pro.rennotec.onevpnandroid.controller.AboutActivity;
import pro.rennotec.onevpnandroid.controller.FeedbackActivity;

public class AppManagerTest extends RunningApp {

    @Test
    public void nativeCheckersAcceptOnlyWellFormedAdUnitIds() {
        AppManager app = (AppManager) RuntimeEnvironment.getApplication();

        // A well-formed id: the prefix, digits, a slash, digits.
        assertTrue(app.checkFullPageAd("ca-app-pub-3940256099942544/1033173712"));
        assertTrue(app.checkBannerAd(app.getString(com.vpn.superfastvpn.vpn.fast.R.string.banner_ad_unit_id)));
        // Each breaks the form one way: empty, no digits on one side, a letter, a second slash, a
        // tilde instead of the slash, or text before the prefix.
        for (String malformed : new String[] {"", "ca-app-pub-/123", "ca-app-pub-123/", "ca-app-pub-12a/34",
                "ca-app-pub-123/45/6", "ca-app-pub-123~456", "xca-app-pub-1/2"}) {
            assertFalse(malformed, app.checkBannerAd(malformed));
        }
    }

    @Test
    public void onlyTheFirstStartAfterBackgroundSaysTheAppBecameActive() {
        AppManager app = (AppManager) RuntimeEnvironment.getApplication();

        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        assertTrue(app.isAppActive());
        assertEquals(1, becameActiveBroadcasts());

        // a second screen starts while the app is active
        ActivityController<FeedbackActivity> feedback = Robolectric.buildActivity(FeedbackActivity.class).setup();
        about.pause().stop();
        assertTrue(app.isAppActive());
        assertEquals(1, becameActiveBroadcasts());

        // every screen stopped: the next start is the first after background
        feedback.pause().stop();
        assertFalse(app.isAppActive());
        // Restarting brings the count to two, one for each return to the foreground.
        about.restart().resume();
        assertEquals(2, becameActiveBroadcasts());
    }

    private static long becameActiveBroadcasts() {
        // Counts every such broadcast sent since the test began, so the totals above are
        // cumulative.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> AppManager.APP_MANAGER_APP_DID_BECOME_ACTIVE.equals(intent.getAction())).count();
    }
}
