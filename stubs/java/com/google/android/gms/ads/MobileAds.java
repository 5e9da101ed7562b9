// Stand-in for AdMob's MobileAds: there is no ad network here, so nothing starts.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
