// Stand-in for AdMob's reward description: not the real SDK; the callers read nothing from it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
