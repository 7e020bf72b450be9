package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (20.x–22.x); the app's managers extend it.
 */
public abstract class AdListener {

    public void onAdOpened() {
    }
}
