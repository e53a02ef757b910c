/*
 * Callback contract that reports how an operation ended, with negative codes for network and share
 * failures.
 */
package com.torbelio.android.sns.listener;

public interface BaseListener {

    public static final int ERROR_INTERNET_DISABLE = -1;
    public static final int ERROR_INTERNET_TIMEOUT = -2;
    public static final int ERROR_SHARE_FAILED     = -3;

    public void onSuccess();

    public void onFailed(int errorCode);
}
