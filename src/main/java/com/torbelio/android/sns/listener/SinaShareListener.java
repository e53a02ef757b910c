/*
 * Adds positive Weibo error codes that stay apart from the negative BaseListener codes, so
 * onFailed can carry either kind.
 */
package com.torbelio.android.sns.listener;

public interface SinaShareListener extends BaseListener {
    public static final int ERROR_WEIBO_OUT_LIMIT      = 20016;
    public static final int ERROR_WEIBO_EXPIRED_TOKEN  = 21327;
    public static final int ERROR_WEIBO_SIMILARITY     = 20017;
    public static final int ERROR_WEIBO_REPEAT         = 20019;
    public static final int ERROR_WEIBO_TOKEN_EXPIRED  = 21315;
}
