/*
 * Holds one static string constant, a banner ad unit id.
 */
package com.emp.movementplanner;

public class AdsSetup {

    public static final String BANNER_ADS_UNIT_ID = "ca-app-pub-3940256099942544/6300978111"; //@TestBanner ID
}
