// Stand-in for the ad network's reward ad, which is not part of this code: it does nothing.
package com.valtavo.free.ads;

import com.valtavo.free.util.RemoteConfig;

public class RewardAd {
    public RewardAd(RemoteConfig config) {
    }
}
