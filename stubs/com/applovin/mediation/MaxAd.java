/*
 * Stand-in for the AppLovin MAX SDK's loaded ad, which cannot be had here. The project only
 * passes it on, so it holds nothing.
 */
package com.applovin.mediation;

public class MaxAd {
}
