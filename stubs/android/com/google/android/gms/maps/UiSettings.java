/* Stand-in for Google Play services' maps UiSettings: the placeholder map takes no gestures anyway. */
package com.google.android.gms.maps;

public class UiSettings {

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
