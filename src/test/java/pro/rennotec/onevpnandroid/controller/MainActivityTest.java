/*
 * Drives MainActivity through Robolectric against StandInServer: the start-up labels, a failed IP
 * lookup, the suspended-session alert after recreation, the rating dialog's choices, and the
 * drawer's store, iOS and back handling.
 */
package pro.rennotec.onevpnandroid.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RatingBar;

import com.vpn.superfastvpn.vpn.fast.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import pro.rennotec.onevpnandroid.RunningApp;
import pro.rennotec.onevpnandroid.manager.UtilManager;
import pro.rennotec.onevpnandroid.object.Coordinate;
import standin.Start;
import standin.StandInServer;

public class MainActivityTest extends RunningApp {

    /**
     * The store link the main screen is expected to open for the app's own package.
     */
    private static final String MARKET_LINK = "market://details?id=com.vpn.superfastvpn.vpn.fast";

    @Test
    public void startShowsThisMachinesIpAndPlace() throws Exception {
        MainActivity main = (MainActivity) Start.launch();

        assertEquals("Disconnected", text(main, R.id.connection_status_label));
        assertEquals("Your connection is not secured", text(main, R.id.header_status_title));
        // The label shows the IP and its place joined by two spaces.
        assertEquals("127.0.0.1  Chiyoda", text(main, R.id.header_status_subtitle));
    }

    @Test
    public void failedIpLookUpShowsThePlaceholderAndTheFallbackPlace() throws Exception {
        // Removing this IP's entry makes the place lookup fail.
        StandInServer.data.getJSONObject("ipPlaces").remove("127.0.0.1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the header to show, that is, until the failed lookup has been handled.
        settle(() -> main.findViewById(R.id.header_info).getVisibility() == View.VISIBLE);

        assertEquals("---  ---", text(main, R.id.header_status_subtitle));
        // An empty info map makes getGeoInfo fall back to the fixed coordinates checked below.
        Coordinate fallback = UtilManager.getInstance().getGeoInfo(new HashMap<String, Object>());
        assertEquals(22.2855, fallback.getLat(), 1e-9);
        assertEquals(34.1577, fallback.getLng(), 1e-9);
    }

    @Test
    public void recreatedScreenShowsTheSuspendedAlertOnce() throws Exception {
        // After recreation two MainActivity instances have existed, yet one broadcast must still
        // show a single dialog.
        Robolectric.buildActivity(MainActivity.class).setup().recreate();

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("VPN_MANAGER_SESSION_SUSPENDED"));
        settle(() -> true);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ratingUnderFourAsksForFeedbackElseForTheStoreListing() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        RatingBar ratingBar = (RatingBar) main.findViewById(R.id.ratingBar);

        // A rating under four opens a dialog whose positive button leads to FeedbackActivity and
        // stores that the user rated.
        ratingBar.setRating(3);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("kPREFERENCE_IS_USER_RATED", false));

        // Five is above the threshold, so the same button leads to the store link instead.
        ratingBar.setRating(5);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MARKET_LINK, shadowOf(main).getNextStartedActivity().getDataString());

        ratingBar.setRating(2);
        // The negative button starts nothing; earlier calls already took the started activities,
        // so null means no new one.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void reviewItemOpensTheStoreListingOrElseTheWeb() throws Exception {
        MainActivity main = (MainActivity) Start.launch();

        selectDrawerItem(main, R.id.nav_review);
        // With no resolve check, starting the market link succeeds and is recorded.
        assertEquals(MARKET_LINK, shadowOf(main).getNextStartedActivity().getDataString());

        // with no store app to handle market: links, the web listing opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.vpn.superfastvpn.vpn.fast"));
        // Only the web intent gets a handler, so the market link fails to start and the screen
        // falls back to the web one.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        selectDrawerItem(main, R.id.nav_review);
        assertEquals(web.getDataString(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void iosItemOpensTheApisLinkForTheLocalesRegion() throws Exception {
        // With a Japanese locale, the link's region part is expected to be jp.
        RuntimeEnvironment.setQualifiers("ja");
        MainActivity main = launchWithLocations();

        selectDrawerItem(main, R.id.nav_ios);
        assertEquals("https://apps.apple.com/jp/app/id1000000000", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesAnOpenDrawer() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);

        main.onBackPressed();
        // the drawer slides shut in the frames that the host draws
        settle(() -> {
            // computeScroll advances the slide one step on each settle check.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // Not finishing shows that back only closed the drawer.
        assertFalse(main.isFinishing());
    }

    /**
     * Package-private so ScreensTest can reuse it.
     */
    static void selectDrawerItem(MainActivity main, int id) {
        NavigationView navigationView = (NavigationView) main.findViewById(R.id.nav_view);
        // Runs the item's action as a tap would, without opening the drawer.
        navigationView.getMenu().performIdentifierAction(id, 0);
    }

    private static void clickLatestDialog(int button) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the newest dialog is used, so each rating change must show a new one before this
        // runs.
        dialog.getButton(button).performClick();
        settle(() -> true);
    }
}
