/*
 * Application subclass that holds app-wide state: the context and instance that other managers
 * read through static getters, the main activity, a lazily built analytics tracker and one shared
 * Volley request queue. onCreate must run before any manager singleton is used, because those
 * singletons read that context when they are built. It counts started and stopped activities to
 * tell when the app comes to the foreground; at that point it reloads the interstitial ad and
 * broadcasts APP_MANAGER_APP_DID_BECOME_ACTIVE. Setting the main activity broadcasts
 * APP_MANAGER_MAIN_ACTIVITY_DID_SET.
 */
package pro.rennotec.onevpnandroid.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.vpn.superfastvpn.vpn.fast.R;

import java.security.Security;

import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

import pro.rennotec.onevpnandroid.controller.MainActivity;

// This is the class be used to handle the app lifecycle and store some global variable

public class AppManager extends MultiDexApplication {

    private static AppManager instance;
    private static Context context;
    private boolean isAppActive = false;

    private MainActivity mainActivity;
    private Tracker mTracker;

    private static final String TAG = "AppManager";

    public static final String APP_MANAGER_APP_DID_BECOME_ACTIVE = "APP_MANAGER_APP_DID_BECOME_ACTIVE";
    public static final String APP_MANAGER_MAIN_ACTIVITY_DID_SET = "APP_MANAGER_MAIN_ACTIVITY_DID_SET";

    // Application needs a single Queue instance for the application
    private RequestQueue mRequestQueue;

    // Counters of started and stopped activities
    private int started;
    private int stopped;
    public static final Boolean kDISABLE_GOOGLE_ANALYTICS = false;

    public static final String kAPI_ENDPOINT = "https://api.appbackend.example/v2/";

    public static final boolean kAPI_ENCRYPTED = true;

    static {
        // A failure to load the native library is printed instead of thrown, so the class still
        // initialises and the app still starts.
        try {
            System.loadLibrary("checker");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public AppManager() {
    }

    public static Context getAppContext() {
        return context;
    }

    public static AppManager getInstance() {
        return instance;
    }

    /// Native checkers
    public native boolean checkFullPageAd(String adUnitID);
    public native boolean checkBannerAd(String adUnitID);
    ///

    static {
        // Registers the local certificate keystore provider when the class loads, which is before
        // onCreate runs.
        Security.addProvider(new LocalCertificateKeyStoreProvider());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set the static context and instance first, because getAppContext and getInstance return
        // null until now. AdManager, UtilManager and the BaseManager subclasses read them when
        // they are built.
        context = getApplicationContext();
        instance = this;

        // Initialize the trusted certificate manager early
        TrustedCertificateManager.getInstance();

        // VPN Manager
        VpnManager.getInstance();

        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                String adFullPageUnitID = AppManager.getAppContext().getResources().getString(R.string.full_page_ad_unit_id);
                String adBannerUnitID = AppManager.getAppContext().getResources().getString(R.string.banner_ad_unit_id);

                boolean isFullPageAdValid = checkFullPageAd(adFullPageUnitID);
                boolean isBannerAdValid = checkBannerAd(adBannerUnitID);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The app counts as active while more activities have started than stopped.
                // Example: A starts (1,0), B starts (2,0), A stops (2,1) and the app is still
                // active, then B stops (2,2) and it is inactive. The next start (3,2) flips it
                // back, reloads the ad and sends the broadcast once.
                started++;
                if(!isAppActive) {
                    isAppActive = true;
                    AdManager.getInstance().resetAd();

                    Intent intent = new Intent(APP_MANAGER_APP_DID_BECOME_ACTIVE);
                    AppManager.this.sendBroadcast(intent);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                stopped += 1;
                // Both counters only grow, so their difference is the number of activities
                // currently started.
                boolean stillRunning = started > stopped;
                if (!stillRunning) {
                    isAppActive = false;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public boolean isAppActive() {
        return isAppActive;
    }

    public void setMainActivity(MainActivity mainActivity) {
        // The activity is stored before the broadcast so that receivers can already read it
        // through getMainActivity. UtilManager uses it to start the store and link screens.
        this.mainActivity = mainActivity;

        Intent intent = new Intent(APP_MANAGER_MAIN_ACTIVITY_DID_SET);
        this.sendBroadcast(intent);
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * The tracker is built on the first call from the global_tracker config. The method is
     * synchronized so that concurrent first calls build only one tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    /**
     * @return The Volley Request queue, the queue will be created if it is null
     */
    public RequestQueue getRequestQueue() {
        // lazy initialize the request queue, the queue instance will be
        // created when it is accessed for the first time
        if (mRequestQueue == null) {
            // Uses the application context so the queue holds on to no activity.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * Adds the specified request to the global queue.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // Volley runs the request later and calls its listeners when it finishes, so this call
        // returns at once.
        getRequestQueue().add(req);
    }
}
