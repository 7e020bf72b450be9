package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest (20.x–22.x): the app builds only empty requests.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
