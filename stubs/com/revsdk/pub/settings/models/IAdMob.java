/*
 * Stand-in for the ad SDK's AdMob key interface.
 */
package com.revsdk.pub.settings.models;

public interface IAdMob {
    String initializeKey();

    String bannerKey();

    String interstitialKey();

    String videoRewardKey();
}
