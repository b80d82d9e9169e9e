/*
 * Stand-in for the ad SDK's shared settings flags.
 */
package com.revsdk.pub.settings;

public class GlobalSettings {

    /** Set by the SDK while its own settings screen runs over an activity. */
    public static boolean ENABLE_EXTERNAL_SETTINGS = false;
}
