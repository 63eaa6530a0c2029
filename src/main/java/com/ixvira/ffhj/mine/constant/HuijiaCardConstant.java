/*
 * Holds the intent extra keys that carry card state between screens.
 */
package com.ixvira.ffhj.mine.constant;

public class HuijiaCardConstant {
    public static final String INTENT_HJC_HASCARD = "hasCard";
    public static final String INTENT_HJC_REINFO = "reInfo";

    public static final String INTENT_EXTRA_KEY = "isFromHJC";
}
