package com.tradplus.ads.open.reward;

import android.content.Context;

import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.TPInterstitial;

/**
 * Stand-in for TradPlus' TPReward: loads and shows as the TPInterstitial stand-in does, with the
 * reward between impression and closed.
 */
public class TPReward extends TPInterstitial {

    public TPReward(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    public void setAdListener(RewardAdListener listener) {
        super.setAdListener(listener);
    }

    /**
     * Always rewarded here; TradPlus rewards only a watched ad.
     */
    @Override
    protected void onAdShown(TPAdInfo info) {
        ((RewardAdListener) listener).onAdReward(info);
    }
}
