package com.tradplus.ads.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for TradPlus' TradPlusSdk: initialization has nothing to start and calls the init
 * listener on the main thread.
 */
public class TradPlusSdk {
    private static TradPlusInitListener initListener;

    public static void setTradPlusInitListener(TradPlusInitListener listener) {
        initListener = listener;
    }

    /**
     * Nothing starts here; TradPlus's initSdk initializes the SDK with this appId.
     */
    public static void initSdk(Context context, String appId) {
        final TradPlusInitListener listener = initListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitSuccess();
            }
        });
    }

    public interface TradPlusInitListener {
        void onInitSuccess();
    }
}
