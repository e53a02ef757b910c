package com.torbelio.android.sns.http.response.tencent;

import android.net.Uri;

import com.torbelio.android.sns.http.response.SnsBaseResponse;

import org.json.JSONObject;

/**
 * Result of the implicit-grant login: setDataFromJson is handed the redirect URL, whose fragment
 * carries access_token and expires_in (seconds). The user id is the openid when the redirect
 * carries one; graph.qq.com/oauth2.0/me gives it otherwise.
 */
public class TencentOauth2Resp extends SnsBaseResponse {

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
        return accessToken.length() != 0;
    }

    @Override
    public void setDataFromJson(String redirectUrl) {
        try {
            // The fragment is read as if it were the query.
            Uri uri = Uri.parse(redirectUrl.replaceFirst("#", redirectUrl.indexOf('?') < 0 ? "?" : "&"));
            JSONObject lJsonObject = new JSONObject();
            for (String key : KEYS) {
                if (uri.getQueryParameter(key) != null) {
                    lJsonObject.put(key, uri.getQueryParameter(key));
                }
            }
            onSetDataFromJson(lJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSetDataFromJson(JSONObject lJsonObject) throws Exception {
        accessToken = lJsonObject.optString("access_token", "");
        uid = lJsonObject.optString("openid", "");
        expiresIn = lJsonObject.optLong("expires_in", 0);
    }
}
