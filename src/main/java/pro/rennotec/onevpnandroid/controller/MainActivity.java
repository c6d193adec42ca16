/*
 * Drives the main VPN screen. A home toggle and a drawer switch both start or stop the VPN through
 * VpnManager, and broadcasts from it are turned by handleVpnState into one of four UI states.
 * applyUiState then restyles the controls, swaps the header panel, pans the map and shows a
 * ripple. In the disconnected and initial states it also asks StaticManager for the public IP
 * details and caches them in connectionIpDetails, so a failed lookup falls back to the earlier
 * result. animateCameraTo keeps the cameraAnimating flag that setRippleState reads, so ripples
 * stay hidden while the map moves. The map arrives asynchronously, so camera moves made before
 * onMapReady are dropped, and onMapReady replays the current state.
 */
package pro.rennotec.onevpnandroid.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.skyfishjy.library.RippleBackground;
import com.vpn.superfastvpn.vpn.fast.R;

import java.util.Map;

import org.strongswan.android.logic.VpnStateService;

import pro.rennotec.onevpnandroid.manager.AdManager;
import pro.rennotec.onevpnandroid.manager.AppManager;
import pro.rennotec.onevpnandroid.manager.StaticManager;
import pro.rennotec.onevpnandroid.manager.UtilManager;
import pro.rennotec.onevpnandroid.manager.VpnManager;
import pro.rennotec.onevpnandroid.network.ApiError;
import pro.rennotec.onevpnandroid.network.ResultCallback;
import pro.rennotec.onevpnandroid.object.Coordinate;
import pro.rennotec.onevpnandroid.object.Location;

/**
 * Also acts as the drawer's item listener and the map's ready callback. onCreate registers this
 * instance for both.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback {

    private static String TAG = "MainActivity";

    /**
     * UI state codes for applyUiState. A header code passed there by mistake matches no case and
     * reaches the empty default, so nothing changes.
     */
    private static final int UI_STATE_INIT = 101;
    private static final int UI_STATE_CONNECTED = 102;
    private static final int UI_STATE_CONNECTING = 103;
    private static final int UI_STATE_DISCONNECTED = 104;

    /**
     * Header codes for showHeaderPanel. After a call with one of these, exactly one of the three
     * header panels is visible; any other value leaves all three hidden.
     */
    private static final int HEADER_STATE_INFO = 201;
    private static final int HEADER_STATE_LOADING = 202;
    private static final int HEADER_STATE_RATING = 203;

    /**
     * Stays null until onMapReady runs, and animateCameraTo returns early while it is null.
     */
    private GoogleMap map = null;
    /**
     * True from the start of an animateCamera call until its onFinish or onCancel runs.
     * setRippleState reads it to keep ripples hidden mid-move, and animateCameraTo reads it to
     * stop a running animation first.
     */
    private boolean cameraAnimating;

    private TextView connectionStatusLabel;
    private ToggleButton toggleButton;
    /**
     * Mirrors toggleButton. Both click listeners and every applyUiState branch set both controls,
     * so they never disagree.
     */
    private SwitchCompat menuSwitch;

    private ProgressBar connectionProgress;
    /**
     * rippleGood marks a connected state and rippleBad a disconnected one. setRippleState lets at
     * most one of them show.
     */
    private RippleBackground rippleGood, rippleBad;
    private ViewGroup headerInfo, headerLoading, headerRating;
    private ImageView toolbarFlagView, navFlagView;

    /**
     * Holds the last non-null result of the IP lookup and is kept when a later lookup returns
     * null. It feeds getGeoInfo for map positions and getConnectionIPDetailsString for the header
     * subtitle; it is null until the first successful lookup.
     */
    Map connectionIpDetails;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it lives exactly as long
     * as the activity.
     */
    private BroadcastReceiver localReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AppManager.getInstance().setMainActivity(this);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Matches the hamburger icon to the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // The map is handed to onMapReady later, so code that runs before then finds map still
        // null.
        mapFragment.getMapAsync(this);

        headerInfo = (ViewGroup) findViewById(R.id.header_info);
        headerLoading = (ViewGroup) findViewById(R.id.header_loading);
        headerRating = (ViewGroup) findViewById(R.id.header_rating);
        // The rating bar sits inside the rating header. That header is shown only in the connected
        // state and only while the user has not rated yet.
        RatingBar ratingBar = (RatingBar) headerRating.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Ratings below 4 lead to in-app feedback; 4 and above lead to the store review.
                // For example, 3.5 opens the feedback dialog and 4.0 opens the review dialog. Both
                // dialogs are non-cancelable, so a button must be pressed, and every button puts
                // the header back to the info panel.
                if (rating < 4.0f) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.rating_alert_title)
                                .setMessage(R.string.rating_alert_feedback_content)
                                .setCancelable(false)
                                .setPositiveButton(R.string.menu_feedback, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        // Setting the rated flag makes later connected states show
                                        // the info header instead of the rating bar, because
                                        // applyUiState checks isUserRated. Cancel does not set it,
                                        // so the rating panel comes back on the next connect.
                                        UtilManager.getInstance().setIsUserRated(true);
                                        Intent intent = new Intent(MainActivity.this, FeedbackActivity.class);
                                        startActivity(intent);
                                        showHeaderPanel(HEADER_STATE_INFO);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        showHeaderPanel(HEADER_STATE_INFO);
                                    }
                                })
                                .show();
                } else {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(R.string.rating_alert_title)
                                .setMessage(R.string.rating_alert_review_content)
                                .setCancelable(false)
                                .setPositiveButton(R.string.menu_rate_us, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        UtilManager.getInstance().openGooglePlay();
                                        // Marked as rated right after the store is opened; the
                                        // cancel path below leaves the flag unset.
                                        UtilManager.getInstance().setIsUserRated(true);
                                        showHeaderPanel(HEADER_STATE_INFO);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        showHeaderPanel(HEADER_STATE_INFO);
                                    }
                                })
                               .show();
                }
            }
        });

        rippleGood = (RippleBackground) findViewById(R.id.ripple_view);
        rippleBad = (RippleBackground) findViewById(R.id.ripple_view_bad);

        toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton has already flipped its checked state when onClick runs, so
                // isChecked is the newly requested state. Copying it to menuSwitch keeps the two
                // controls matched before any broadcast arrives.
                boolean on = ((ToggleButton) v).isChecked();
                toggleButton.setChecked(on);
                menuSwitch.setChecked(on);
                // The status label and spinner do not change here. They change only when
                // VpnManager broadcasts a state change that handleVpnState applies.
                if(on) {
                    VpnManager.getInstance().connectVpn();
                } else {
                    VpnManager.getInstance().disconnectVpn();
                }
            }
        });

        Menu menu =  navigationView.getMenu();
        // The connect switch lives in the nav item's action view, so it is looked up through the
        // menu rather than the activity layout. navFlagView below is found the same way.
        menuSwitch = (SwitchCompat) menu.findItem(R.id.nav_connect)
                .getActionView().findViewById(R.id.menu_switch);
        menuSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean on = ((SwitchCompat) v).isChecked();
                toggleButton.setChecked(on);
                menuSwitch.setChecked(on);
                if(on) {
                    VpnManager.getInstance().connectVpn();
                } else {
                    VpnManager.getInstance().disconnectVpn();
                }

                // onNavigationItemSelected leaves the drawer open for nav_connect, so the switch
                // closes the drawer itself after toggling.
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
            }
        });
        navFlagView = (ImageView) menu.findItem(R.id.nav_choose_server)
                .getActionView().findViewById(R.id.menu_flag_view);

        connectionStatusLabel = (TextView) findViewById(R.id.connection_status_label);
        connectionProgress = (ProgressBar) findViewById(R.id.connection_progress);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The receiver below compares against these same literal action strings. Renaming one side
        // without the other silently drops that broadcast.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("VPN_MANAGER_CONNECTION_STATE_CHANGED");
        filter.addAction("VPN_MANAGER_CURRENT_LOCATION_DID_CHANGED");
        filter.addAction("VPN_MANAGER_SESSION_SUSPENDED");

        localReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("VPN_MANAGER_CONNECTION_STATE_CHANGED")) {
                    // The new state comes as a Serializable extra whose key is read from string
                    // resources. It is passed to handleVpnState unchanged.
                    VpnStateService.State serviceState = (VpnStateService.State) intent.getSerializableExtra(getString(R.string.vpn_manager_intent_vpn_state));
                    handleVpnState(serviceState);
                } else if (intent.getAction().equals("VPN_MANAGER_CURRENT_LOCATION_DID_CHANGED")) {
                    // The intent carries no location here; the flag is reloaded from VpnManager's
                    // current location.
                    loadFlagIcon(VpnManager.getInstance().getCurrentLocation());
                } else if (intent.getAction().equals("VPN_MANAGER_SESSION_SUSPENDED")) {
                    // The suspension notice is informational only: the OK handler is empty and
                    // just lets the dialog close.
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(R.string.alert_suspended_title)
                            .setMessage(R.string.alert_suspended_message)
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .create().show();
                }
            }
        };
        registerReceiver(localReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate. Without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(localReceiver);
        super.onDestroy();
    }

    /**
     * Builds the toolbar's server chip. Tapping its flag layout opens ServerListActivity, and its
     * image view is stored in toolbarFlagView before the flag loads. Until this runs,
     * toolbarFlagView is null, so any earlier loadFlagIcon call does nothing.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem item = menu.findItem( R.id.action_current_server );
        RelativeLayout flagLayoutView = (RelativeLayout) item.getActionView().findViewById(R.id.flag_layout);
        // The click is set on the custom action view's layout. That view receives the taps itself,
        // so they do not go through onOptionsItemSelected.
        flagLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( MainActivity.this, ServerListActivity.class );
                startActivity(intent);
            }
        });

        toolbarFlagView = (ImageView) item.getActionView().findViewById(R.id.menu_flag_view);
        loadFlagIcon(VpnManager.getInstance().getCurrentLocation());

        return true;
    }

    /**
     * Shows the current server's flag in both the toolbar and the drawer. It does nothing if
     * either view does not exist yet, the location is null, or the caller is not on the main
     * thread. An off-thread request is dropped, not posted, so the flag stays as it was until a
     * later main-thread call.
     */
    private void loadFlagIcon(Location location) {
        if (toolbarFlagView == null || navFlagView == null ||
                location == null ||
                Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        // Clears both images first so the previous server's flag is not shown while the new one
        // loads.
        toolbarFlagView.setImageDrawable(null);
        navFlagView.setImageDrawable(null);

        // Loads the icon as a bitmap into a one-off target. A single BitmapDrawable built from it
        // is shared by both image views.
        Glide.with(this).load(location.getIcon().toString()).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        BitmapDrawable bDraw = new BitmapDrawable(getResources(), resource);
                        toolbarFlagView.setImageDrawable(bDraw);
                        navFlagView.setImageDrawable(bDraw);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the same screen as a tap on the chip's flag layout.
        if (id == R.id.action_current_server) {
            Intent intent = new Intent( this, ServerListActivity.class );
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Returning false leaves the row unselected and skips the drawer close below. The drawer
        // therefore stays open around the switch for this row.
        if (id == R.id.nav_connect) {
            // do nothing, don't need to close navigation menu
            return false;
        } else if (id == R.id.nav_choose_server) {
            startActivity(new Intent( this, ServerListActivity.class ));
        } else if (id == R.id.nav_feedback) {
            startActivity(new Intent( this, FeedbackActivity.class ));
        } else if (id == R.id.nav_review) {
            UtilManager.getInstance().openGooglePlay();
        } else if (id == R.id.nav_about) {
            startActivity(new Intent( this, AboutActivity.class ));
        } else if (id == R.id.nav_ios) {
            UtilManager.getInstance().openiOSLink();
        }

        // Every other item closes the drawer after starting its action, and the null check
        // tolerates a layout without a drawer.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode)
        {
            // Request code 0 is not handled here. Its result code is rebroadcast under
            // VPN_CONNECTOR_PREPARE_VPN, keyed by a string resource, for whatever receiver listens
            // for that action. Other codes go to the superclass.
            case 0:
                Intent newIntent = new Intent("VPN_CONNECTOR_PREPARE_VPN");
                newIntent.putExtra(getString(R.string.vpn_connector_intent_result), resultCode);
                sendBroadcast(newIntent);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is already closed does it leave
        // the activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // disable all interactions
        map.getUiSettings().setAllGesturesEnabled(false);
        VpnManager vpnManager = VpnManager.getInstance();
        // Replays the current VPN state now that the map exists, so camera moves that applyUiState
        // tried while map was null are redone. For the disconnected and initial states this also
        // starts another IP lookup.
        handleVpnState(vpnManager.getVpnState());
    }

    /**
     * Used by animateCameraTo. Exactly one of these runs per started animation, and neither runs
     * if the map was not ready.
     */
    interface CameraCallback {

        void onFinish();
        void onCancel();
    }

    /**
     * Pans to lat/lng at the current zoom. If an earlier pan is still running, stopAnimation
     * cancels it, which runs that pan's onCancel. When map is null it returns without calling the
     * callback, so ripples that are set only from the callback stay as they were.
     */
    final void animateCameraTo(final double lat, final double lng, final CameraCallback callback) {

        if (map == null) {
            return;
        }
        if (cameraAnimating) {
            map.stopAnimation();
        }

        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), map.getCameraPosition().zoom);
        // Set before the pan starts, so any setRippleState call keeps ripples hidden until this
        // pan's onFinish or onCancel clears the flag.
        cameraAnimating = true;

        map.animateCamera(update, new GoogleMap.CancelableCallback() {

            public final void onCancel() {
                cameraAnimating = false;
                if (callback != null)
                    callback.onCancel();
            }

            public final void onFinish() {
                cameraAnimating = false;
                if (callback != null)
                    callback.onFinish();
            }

        });
    }

    /**
     * Turns the service state into a UI state: CONNECTED, DISABLED and CONNECTING map to their own
     * states. Every other enum value falls to UI_STATE_INIT, which shows the idle layout and
     * refreshes the IP details.
     */
    private void handleVpnState(VpnStateService.State serviceState) {

        switch (serviceState) {
            case CONNECTED:
                applyUiState(UI_STATE_CONNECTED);
                break;
            case DISABLED:
                applyUiState(UI_STATE_DISCONNECTED);
                break;
            case CONNECTING:
                applyUiState(UI_STATE_CONNECTING);
                break;
            default:
                applyUiState(UI_STATE_INIT);
        }
    }

    final void showHeaderPanel(int type) {
        // All three panels are hidden first so that at most one is shown. An unknown code leaves
        // the header empty.
        headerInfo.setVisibility(View.GONE);
        headerLoading.setVisibility(View.GONE);
        headerRating.setVisibility(View.GONE);

        switch (type) {
            case HEADER_STATE_INFO:
                headerInfo.setVisibility(View.VISIBLE);
                break;
            case HEADER_STATE_LOADING:
                headerLoading.setVisibility(View.VISIBLE);
                break;
            case HEADER_STATE_RATING:
                headerRating.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Renders one UI state. Each branch sets the label, the toggle background, both switches and
     * the spinner, then the header and ripple. The connected, disconnected and init branches also
     * pan the map, and the ripple is finally set from the camera callbacks.
     */
    private void applyUiState(int state) {

        switch (state) {
            case UI_STATE_CONNECTED: {
                connectionStatusLabel.setText(R.string.connected);
                toggleButton.setBackgroundDrawable((ContextCompat.getDrawable(this, R.drawable.home_switch_connected)));
                toggleButton.setChecked(true);
                menuSwitch.setChecked(true);
                connectionProgress.setVisibility(View.GONE);

                final Location location = VpnManager.getInstance().getCurrentLocation();
                // The subtitle is the server address, two spaces, then the location's display
                // name, for example an address followed by a city name. Both values are read from
                // VpnManager at the moment the state is applied.
                setHeaderStatus(true, VpnManager.getInstance().getCurrentVpnServer().getAddress() + "  " + location.getDisplayName());

                // The rating panel replaces the info panel on every connect until the user has
                // rated.
                if (UtilManager.getInstance().isUserRated()) {
                    showHeaderPanel(HEADER_STATE_INFO);
                } else {
                    showHeaderPanel(HEADER_STATE_RATING);
                }
                // The ripple is set only after the pan ends. Setting it earlier would leave it
                // hidden, because cameraAnimating is still true during the move.
                animateCameraTo(location.getGeo().getLat(), location.getGeo().getLng(), new CameraCallback() {
                    @Override
                    public final void onFinish() {
                        setRippleState(true, true);
                        // call trigerAd
                        if(VpnManager.getInstance().getVpnState() == VpnStateService.State.CONNECTED) {
                            AdManager.getInstance().triggerAd();
                        }
                    }

                    @Override
                    public final void onCancel() {
                        setRippleState(true, true);
                    }
                });

                // Logged every time the connected state is applied, including replays from
                // onMapReady.
                UtilManager.getInstance().logConnectToVPNServerEvent(location.getDisplayName());
                break;
            }
            case UI_STATE_CONNECTING: {
                connectionStatusLabel.setText(R.string.connecting);
                toggleButton.setBackgroundDrawable((ContextCompat.getDrawable(this, R.drawable.home_switch_connected)));
                toggleButton.setChecked(true);
                menuSwitch.setChecked(true);
                connectionProgress.setVisibility(View.VISIBLE);

                // While connecting, the loading header shows and no ripple is visible.
                showHeaderPanel(HEADER_STATE_LOADING);
                setRippleState(false, false);
                break;
            }
            case UI_STATE_DISCONNECTED: {
                connectionStatusLabel.setText(R.string.disconnected);
                toggleButton.setBackgroundDrawable((ContextCompat.getDrawable(this, R.drawable.home_switch)));
                toggleButton.setChecked(false);
                menuSwitch.setChecked(false);
                connectionProgress.setVisibility(View.GONE);

                // The loading header stays until the lookup below returns. Meanwhile the subtitle
                // is filled from the cached details, which may be null before any lookup has
                // succeeded.
                showHeaderPanel(HEADER_STATE_LOADING);
                setHeaderStatus(false, UtilManager.getInstance().getConnectionIPDetailsString(connectionIpDetails));
                // enabled is false, so both ripples stay hidden until a pan finishes.
                setRippleState(false, true);
                // With cached details, the map pans right away to the last known location. It pans
                // again when the fresh lookup arrives, and that second pan cancels the first if it
                // is still running.
                if (connectionIpDetails != null) {
                    Coordinate coordinate = UtilManager.getInstance().getGeoInfo(connectionIpDetails);
                    animateCameraTo(coordinate.getLat(), coordinate.getLng(), new CameraCallback() {
                        @Override
                        public final void onFinish() {
                            setRippleState(true, false);
                        }

                        @Override
                        public final void onCancel() {
                            setRippleState(true, false);
                        }
                    });
                }
                // A fresh lookup runs on every disconnect. A null result keeps the cached details,
                // so the header and map fall back to the previous location.
                StaticManager.getInstance().getIPAdderss(new ResultCallback() {
                    @Override
                    public void onResult(Object data, ApiError error) {
                        Map dataJsonObject = (Map) data;
                        if (dataJsonObject != null) {
                            MainActivity.this.connectionIpDetails = dataJsonObject;
                        } else {
                            // After either branch, the local map and the field hold the same
                            // details, either the fresh map or the cached one.
                            dataJsonObject = MainActivity.this.connectionIpDetails;
                        }
                        Coordinate coordinate = UtilManager.getInstance().getGeoInfo(MainActivity.this.connectionIpDetails);
                        animateCameraTo(coordinate.getLat(), coordinate.getLng(), new CameraCallback() {
                            @Override
                            public final void onFinish() {
                                setRippleState(true, false);
                            }

                            @Override
                            public final void onCancel() {
                                setRippleState(true, false);
                            }
                        });

                        showHeaderPanel(HEADER_STATE_INFO);
                        setHeaderStatus(false, UtilManager.getInstance().getConnectionIPDetailsString(dataJsonObject));
                    }
                });

                // The ad state is reset on every disconnect, ready for the next connected state's
                // triggerAd.
                AdManager.getInstance().resetAd();
                break;
            }
            // Works like the disconnected state with three differences: the label reads "connect",
            // there is no immediate pan from the cache, and there is no ad reset.
            case UI_STATE_INIT: {

                connectionStatusLabel.setText(R.string.connect);
                toggleButton.setBackgroundDrawable((ContextCompat.getDrawable(this, R.drawable.home_switch)));
                toggleButton.setChecked(false);
                menuSwitch.setChecked(false);
                connectionProgress.setVisibility(View.GONE);

                showHeaderPanel(HEADER_STATE_LOADING);
                setRippleState(false, false);
                StaticManager.getInstance().getIPAdderss(new ResultCallback() {
                    @Override
                    public void onResult(Object data, ApiError error) {
                        Map dataJsonObject = (Map) data;
                        if (dataJsonObject != null) {
                            MainActivity.this.connectionIpDetails = dataJsonObject;
                        } else {
                            dataJsonObject = MainActivity.this.connectionIpDetails;
                        }

                        showHeaderPanel(HEADER_STATE_INFO);
                        setHeaderStatus(false, UtilManager.getInstance().getConnectionIPDetailsString(dataJsonObject));
                        Coordinate coordinate = UtilManager.getInstance().getGeoInfo(MainActivity.this.connectionIpDetails);
                        animateCameraTo(coordinate.getLat(), coordinate.getLng(), new CameraCallback() {
                            @Override
                            public final void onFinish() {
                                setRippleState(true, false);
                            }

                            @Override
                            public final void onCancel() {
                                setRippleState(true, false);
                            }
                        });
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    // show ripple status when:
    // - not animate camera
    // - connected or disconnected
    private void setRippleState(boolean enabled, boolean connected) {
        // Both ripples are stopped and hidden first, so at most one runs afterwards. enabled
        // decides whether one shows at all, and connected picks which one: (true, false) shows
        // rippleBad, while (false, anything) shows none.
        rippleGood.setVisibility(View.GONE);
        rippleGood.stopRippleAnimation();

        rippleBad.setVisibility(View.GONE);
        rippleBad.stopRippleAnimation();

        if (enabled) {
            if (connected) {
                rippleGood.setVisibility(View.VISIBLE);
                rippleGood.startRippleAnimation();
            } else {
                rippleBad.setVisibility(View.VISIBLE);
                rippleBad.startRippleAnimation();
            }
        }

        // Even when enabled, a pan in progress hides the ripple, though its animation has already
        // been started. The pan's callback calls this again once cameraAnimating is cleared, which
        // makes it visible.
        if (cameraAnimating) {
            rippleGood.setVisibility(View.GONE);
            rippleBad.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the info header: a check or warning icon, a title with one substring colored good or
     * bad, and the subtitle text, which is shown as given.
     */
    private void setHeaderStatus(boolean connected, String message) {

        ImageView iconView = (ImageView) headerInfo.findViewById(R.id.header_status_icon);
        TextView titleView = (TextView) headerInfo.findViewById(R.id.header_status_title);
        TextView subtitleView = (TextView) headerInfo.findViewById(R.id.header_status_subtitle);

        iconView.setImageDrawable(ContextCompat.getDrawable(this, connected ?
                R.drawable.home_check : R.drawable.home_warning));

        int messageResId, messageHighlightResId, colorResId;
        messageResId = connected ? R.string.connect_message : R.string.disconnect_message;
        messageHighlightResId = connected ? R.string.connect_message_highlight : R.string.disconnect_message_highlight;
        colorResId = connected ? R.color.colorGood : R.color.colorBad;

        final String msgString = getResources().getString(messageResId);
        String hilightString = getResources().getString(messageHighlightResId);

        // The colored span is found by searching the message for the highlight string. For
        // example, a 5-character highlight found at index 10 colors characters 10 through 14,
        // giving end = 15.
        int start = msgString.indexOf(hilightString);
        int end = start + hilightString.length();

        final SpannableString spanString = new SpannableString(msgString);
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), colorResId)),
                start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        titleView.setText(spanString);
        // The subtitle is plain text with no span.
        subtitleView.setText(message);
    }
}
