/*
 * Keeps one full-page interstitial ad loaded and shows it on demand. The single instance is built
 * when the class is first used and reads the ad unit id through AppManager's context, so it must
 * not be touched before the application's onCreate has run. Loading starts on adInit or resetAd
 * and again after each ad is closed, and triggerAd shows the ad only once it has loaded.
 */
package pro.rennotec.onevpnandroid.manager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.vpn.superfastvpn.vpn.fast.R;

// This is the class handle advertisement

public class AdManager {

    private static final String TAG = "AdManager";

    private static AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    private InterstitialAd mInterstitialAd;

    private AdManager() {

        // Get AdUnitID
        String adUnitID = AppManager.getAppContext().getResources().getString(R.string.full_page_ad_unit_id);

        // Init mInterstitialAd
        mInterstitialAd = new InterstitialAd(AppManager.getAppContext());
        mInterstitialAd.setAdUnitId(adUnitID);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reload right away so the next triggerAd call has an ad ready, since a shown ad
                // cannot be shown again.
                requestNewInterstitial();
            }
        });
    }

    private void requestNewInterstitial() {
        // Skips the request when an ad is already loaded, so repeated resetAd calls do not discard
        // a ready ad.
        if (mInterstitialAd.isLoaded() == false) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    public void adInit() {
        requestNewInterstitial();
    }

    public void resetAd() {
        adInit();
    }

    // Public method for trigger ad when the user need to see full page ad
    public void triggerAd() {
        if (mInterstitialAd.isLoaded() == true) {
            mInterstitialAd.show();
        }
    }
}
