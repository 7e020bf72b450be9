package com.tradplus.ads.open.reward;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;

/**
 * Stand-in for TradPlus' RewardAdListener: the interstitial's callbacks and the reward.
 */
public interface RewardAdListener extends InterstitialAdListener {
    void onAdReward(TPAdInfo tpAdInfo);
}
