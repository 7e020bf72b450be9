package com.tradplus.ads.base.bean;

/**
 * Stand-in for TradPlus' TPAdInfo: the app only receives it.
 */
public class TPAdInfo {
}
