/*
 * Adds an OAuth2 parse failure code that has the same value, -3, as ERROR_SHARE_FAILED.
 */
package com.torbelio.android.sns.listener;

public interface OauthListener extends BaseListener {
    public static final int ERROR_OAUTH2_PARSE = -3;

    public void onSuccess();

    public void onFailed(int errorCode);
}
