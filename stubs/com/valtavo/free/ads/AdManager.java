// Stand-in for the ad network's manager, which is not part of this code: showAd only logs a line
// naming the activity, and destroy does nothing.
package com.valtavo.free.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AdManager {
    public AdManager(Context context) {
    }

    public void showAd(Activity activity) {
        Log.i("AdManager", "ad shown on " + activity.getClass().getSimpleName());
    }

    public void destroy() {
    }
}
