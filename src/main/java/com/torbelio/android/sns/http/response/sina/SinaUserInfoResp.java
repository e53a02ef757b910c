/*
 * Reads the nickname from a users/show reply and counts it a success only when there is no
 * error_code and the nickname is non-empty.
 */
package com.torbelio.android.sns.http.response.sina;

import com.torbelio.android.sns.http.SnsHttpParams;

import org.json.JSONObject;

/**
 * Reply to users/show; only the nickname (screen_name) is read.
 */
public class SinaUserInfoResp extends SinaResp {

    private String nickName = "";

    public String getNickName() {
        return nickName;
    }

    @Override
    public boolean isSuccess() {
        return !isError() && nickName.length() != 0;
    }

    @Override
    protected void onSetDataFromJson(JSONObject lJsonObject) throws Exception {
        super.onSetDataFromJson(lJsonObject);
        // A missing screen name leaves "", which makes isSuccess false even without an error code.
        nickName = lJsonObject.optString(SnsHttpParams.RESP_PARAM_SINA_USER_NICKNAME, "");
    }
}
