package standin;

/**
 * Not a stand-in for outside code: the one switch that every ad stand-in in stubs/ (Google Mobile
 * Ads and TradPlus) reads. A test sets {@link #fail} to make every ad load fail
 * (onAdFailedToLoad / onAdFailed), to reach the 'ad not ready' paths, and clears it again.
 */
public final class AdLoads {
    public static boolean fail = false;

    private AdLoads() {
    }
}
