package com.torbelio.android.sns.http.response.sina;

import android.net.Uri;

import org.json.JSONObject;

/**
 * Result of the implicit-grant login: setDataFromJson is handed the redirect URL, whose fragment
 * (or query, for an error) carries access_token, expires_in (seconds) and uid, or error_code.
 */
public class SinaOauth2Resp extends SinaResp {

    private static final String[] KEYS = {"access_token", "expires_in", "uid", "error_code"};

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
        return !isError() && accessToken.length() != 0;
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
        super.onSetDataFromJson(lJsonObject);
        accessToken = lJsonObject.optString("access_token", "");
        uid = lJsonObject.optString("uid", "");
        expiresIn = lJsonObject.optLong("expires_in", 0);
    }
}
