/*
 * Resource ids of the three attributes that the AutofitTextView styleable reads.
 */
package me.grantland.widget;

public final class R$attr {

    private R$attr() {
    }

    public static final int minTextSize = 0x7f040222;
    public static final int precision = 0x7f040249;
    public static final int sizeToFit = 0x7f0402a3;
}
