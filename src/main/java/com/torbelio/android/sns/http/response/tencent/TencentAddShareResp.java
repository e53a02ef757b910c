/*
 * Holds the ret code of a share reply; success is exactly ret == 0, and callers use getRet to tell
 * the other outcomes apart.
 */
package com.torbelio.android.sns.http.response.tencent;

import com.torbelio.android.sns.http.response.SnsBaseResponse;
import com.torbelio.android.sns.listener.BaseListener;

import org.json.JSONObject;

/**
 * Reply to share/add_share: ret 0 is success; 100014/100015 mean the token expired or was revoked.
 */
public class TencentAddShareResp extends SnsBaseResponse {

    /**
     * A reply without ret is reported as a failed share (-3).
     */
    private int ret = BaseListener.ERROR_SHARE_FAILED;

    public int getRet() {
        return ret;
    }

    @Override
    public boolean isSuccess() {
        return ret == 0;
    }

    @Override
    protected void onSetDataFromJson(JSONObject lJsonObject) throws Exception {
        // getInt throws when ret is absent or not a number, so the field keeps its prior value and
        // the exception leaves this method.
        ret = lJsonObject.getInt("ret");
    }
}
