/*
 * Stand-in for the ad SDK's base activity: a plain Activity whose banner slot shows no ad.
 */
package com.revsdk.pub;

import android.app.Activity;

public class ActivityRevSDK extends Activity {

    /** The real SDK loads a banner into this view; the stand-in leaves it empty. */
    public void setBanner(int id) {
    }
}
