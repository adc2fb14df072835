/*
 * Stand-in for the AppLovin MAX SDK's revenue callback, which cannot be had here.
 */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
