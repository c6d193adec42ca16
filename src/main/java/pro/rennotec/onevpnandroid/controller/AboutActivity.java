/*
 * Shows the about screen, filling the version label from the installed package's versionName
 * through the about_version format string.
 */
package pro.rennotec.onevpnandroid.controller;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.vpn.superfastvpn.vpn.fast.R;

// This is the screen that shows the app's name and version

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Stays empty when the package lookup fails, so the label is still set, just with no
        // version in it.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
    }
}
