/*
 * Parses a Sina login redirect into a token, a uid and a lifetime, layered on SinaResp so
 * error_code is read too. Success needs both no error and a non-empty token.
 */
package com.torbelio.android.sns.http.response.sina;

import org.json.JSONObject;

/**
 * Result of the implicit-grant login: setDataFromJson is handed the redirect URL, whose fragment
 * (or query, for an error) carries access_token, expires_in (seconds) and uid, or error_code.
 */
public class SinaOauth2Resp extends SinaResp {

    /**
     * Keys handed to setDataFromRedirect; the first three are read back below and error_code is
     * read in SinaResp.
     */
    private static final String[] KEYS = {"access_token", "expires_in", "uid", "error_code"};

    /**
     * Empty rather than null, so isSuccess can test the length without a null check.
     */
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
        setDataFromRedirect(redirectUrl, KEYS);
    }

    @Override
    protected void onSetDataFromJson(JSONObject lJsonObject) throws Exception {
        // Reads error_code; skipping it would leave every reply counted as not an error.
        super.onSetDataFromJson(lJsonObject);
        accessToken = lJsonObject.optString("access_token", "");
        uid = lJsonObject.optString("uid", "");
        // An absent or non-numeric expires_in leaves 0.
        expiresIn = lJsonObject.optLong("expires_in", 0);
    }
}
