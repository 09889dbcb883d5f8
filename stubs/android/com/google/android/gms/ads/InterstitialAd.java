// Stand-in for the ad service's full-screen ad: never loaded, so never shown.
package com.google.android.gms.ads;

/**
 * Lacks the real Context constructor, loadAd and setAdListener.
 */
public class InterstitialAd {

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
