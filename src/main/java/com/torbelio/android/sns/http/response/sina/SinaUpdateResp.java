/*
 * Reads the reply to a Weibo status update and keeps its created_at value, counting a non-empty
 * value as success.
 */
package com.torbelio.android.sns.http.response.sina;

import com.torbelio.android.sns.http.SnsHttpParams;

import org.json.JSONObject;

public class SinaUpdateResp extends SinaResp {

    private String createAt = "";

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = (createAt == null) ? "" : createAt;
    }

    @Override
    public boolean isSuccess() {
        return createAt.length() != 0;
    }

    @Override
    public void onSetDataFromJson(JSONObject lJsonObject) throws Exception {
        super.onSetDataFromJson(lJsonObject);
        // created_at is read only when no error is reported; getString throws when the key is
        // absent, and that exception leaves this method.
        if (!isError()) {
            setCreateAt(lJsonObject.getString(SnsHttpParams.RESP_PARAM_SINA_CREATED_AT));
        }
    }
}
