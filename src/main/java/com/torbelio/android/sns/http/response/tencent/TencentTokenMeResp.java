/*
 * Parses the reply to the Tencent token lookup into an app id and an open id. The lookup counts as
 * a success only when both values are non-empty.
 */
package com.torbelio.android.sns.http.response.tencent;

import com.torbelio.android.sns.http.response.SnsBaseResponse;

import org.json.JSONObject;

public class TencentTokenMeResp extends SnsBaseResponse {
    private String appId = "";
    private String openId = "";

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = (appId == null) ? "" : appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = (openId == null) ? "" : openId;
    }

    @Override
    public boolean isSuccess() {
        return appId.length() != 0 && openId.length() != 0;
    }

    @Override
    public void setDataFromJson(String jsonText) {
        try {
            // The reply may wrap its JSON in other text, so only the slice from the first {
            // through the last } is kept; callback( {"client_id":"1","openid":"A"} ); becomes just
            // the braced object. Text with no braces is parsed as is, and any parse error is only
            // printed.
            jsonText = jsonText.trim();
            int firstBrace = jsonText.indexOf('{');
            int lastBrace = jsonText.lastIndexOf('}');
            if (firstBrace != -1 && lastBrace != -1) {
                jsonText = jsonText.substring(firstBrace, lastBrace + 1);
            }
            onSetDataFromJson(new JSONObject(jsonText));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSetDataFromJson(JSONObject lJsonObject) throws Exception {
        // A missing key becomes an empty string rather than an error, so a reply lacking either
        // value leaves isSuccess false.
        appId = lJsonObject.has("client_id") ? lJsonObject.getString("client_id") : "";
        openId = lJsonObject.has("openid") ? lJsonObject.getString("openid") : "";
    }
}
