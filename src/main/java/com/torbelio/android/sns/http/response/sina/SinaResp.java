/*
 * Shared base for Sina replies that only extracts error_code, which subclasses combine with their
 * own fields in isSuccess.
 */
package com.torbelio.android.sns.http.response.sina;

import com.torbelio.android.sns.http.SnsHttpParams;
import com.torbelio.android.sns.http.response.SnsBaseResponse;

import org.json.JSONObject;

/**
 * Base of the Sina Weibo replies: an error reply carries a nonzero error_code.
 */
public class SinaResp extends SnsBaseResponse {

    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Any nonzero error code counts as an error.
     */
    public boolean isError() {
        return errorCode != 0;
    }

    @Override
    protected void onSetDataFromJson(JSONObject lJsonObject) throws Exception {
        // A reply without error_code keeps 0, which means no error. Subclasses that override this
        // must call super, or errorCode is never set.
        errorCode = lJsonObject.optInt(SnsHttpParams.RESP_PARAM_SINA_ERROR_CODE, 0);
    }
}
