package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' LoadAdError (20.x–22.x): the error a failed load reports.
 */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
