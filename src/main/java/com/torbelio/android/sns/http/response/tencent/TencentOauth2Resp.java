/*
 * Parses a QQ login redirect into a token, an openid and a lifetime. Unlike the Sina variant it
 * has no error field, so success rests only on a non-empty token. The uid may still be empty and
 * must then be fetched separately.
 */
package com.torbelio.android.sns.http.response.tencent;

import com.torbelio.android.sns.http.response.SnsBaseResponse;

import org.json.JSONObject;

/**
 * Result of the implicit-grant login: setDataFromJson is handed the redirect URL, whose fragment
 * carries access_token and expires_in (seconds). The user id is the openid when the redirect
 * carries one; graph.qq.com/oauth2.0/me gives it otherwise.
 */
public class TencentOauth2Resp extends SnsBaseResponse {

    /**
     * Keys handed to setDataFromRedirect; each one is read back by onSetDataFromJson.
     */
    private static final String[] KEYS = {"access_token", "expires_in", "openid"};

    private String accessToken = "";
    private String uid = "";
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getUid() {
        return uid;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    @Override
    public boolean isSuccess() {
        // An empty uid does not make this fail.
        return accessToken.length() != 0;
    }

    @Override
    public void setDataFromJson(String redirectUrl) {
        setDataFromRedirect(redirectUrl, KEYS);
    }

    @Override
    protected void onSetDataFromJson(JSONObject lJsonObject) throws Exception {
        accessToken = lJsonObject.optString("access_token", "");
        // Stays empty when the redirect carries no openid.
        uid = lJsonObject.optString("openid", "");
        // Is 0 when expires_in is missing or not numeric.
        expiresIn = lJsonObject.optLong("expires_in", 0);
    }
}
