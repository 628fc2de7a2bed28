// Stand-in for the AdMob SDK (not served here): the listener that AdView reports to.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
