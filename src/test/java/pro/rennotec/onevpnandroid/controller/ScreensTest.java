/*
 * Exercises the side screens: choosing another location from the drawer, sending feedback, and the
 * about screen's labels.
 */
package pro.rennotec.onevpnandroid.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.vpn.superfastvpn.vpn.fast.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import pro.rennotec.onevpnandroid.RunningApp;
import pro.rennotec.onevpnandroid.manager.VpnManager;
import standin.StandInServer;

public class ScreensTest extends RunningApp {

    @Test
    public void pickingASecondLocationMakesItCurrentAndLoadsItsFlag() throws Exception {
        MainActivity main = launchWithLocations();
        ImageView navFlag = (ImageView) main.findViewById(R.id.nav_view).findViewById(R.id.menu_flag_view);
        // The first location, Tokyo, becomes current on load; its flag is kept to compare against
        // later.
        settle(() -> navFlag.getDrawable() != null);
        Drawable tokyoFlag = navFlag.getDrawable();

        MainActivityTest.selectDrawerItem(main, R.id.nav_choose_server);
        // The drawer item starts ServerListActivity; building it with that intent opens the list
        // as the app would.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ServerListActivity serverList = Robolectric.buildActivity(ServerListActivity.class, intent).setup().get();
        ListView list = (ListView) serverList.findViewById(R.id.server_list);
        // Row 1 is the list's second location.
        assertEquals("New York", list.getItemAtPosition(1));

        shadowOf(list).performItemClick(1);
        // The tap both finishes the list and makes its location current.
        assertTrue(serverList.isFinishing());
        assertEquals("New York", VpnManager.getInstance().getCurrentLocation().getDisplayName());
        assertTrue(VpnManager.getInstance().getCurrentLocation().getIcon().toString().endsWith("/flags/us.png"));
        // Waits for the drawer flag to become a different drawable, the one loaded from the new
        // icon.
        settle(() -> navFlag.getDrawable() != null && navFlag.getDrawable() != tokyoFlag);
        // the stand-in's flag of New York is solid blue
        assertEquals(0xFF1565C0, ((BitmapDrawable) navFlag.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText text = (EditText) feedback.findViewById(R.id.feedback_text);

        // Whitespace-only text is refused with a toast, and the screen stays open with the text
        // kept.
        text.setText("  ");
        feedback.findViewById(R.id.feedback_send).performClick();
        settle(() -> "Please write your feedback first.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        assertEquals("  ", text.getText().toString());

        text.setText("Fast and simple");
        feedback.findViewById(R.id.feedback_send).performClick();
        // Real text closes the screen once the server accepts it.
        settle(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
        // StandInServer keeps what it received, so this checks that the text reached it.
        assertTrue(StandInServer.feedback.contains("Fast and simple"));
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // The name and version come from resources and the package's versionName.
        assertEquals("One VPN", text(about, R.id.about_name));
        assertEquals("Version 1.0", text(about, R.id.about_version));
    }
}
