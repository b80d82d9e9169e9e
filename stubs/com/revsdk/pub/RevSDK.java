/*
 * Stand-in for the ad SDK's entry point: keeps only the back navigation the screens rely on and
 * shows no interstitial on the way.
 */
package com.revsdk.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class RevSDK {

    /** Opens target with bundle as its extras and closes activity. */
    public static void onBackActivity(Activity activity, Class<?> target, Bundle bundle) {
        Intent intent = new Intent(activity, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
