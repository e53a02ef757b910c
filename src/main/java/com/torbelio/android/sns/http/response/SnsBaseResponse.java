package com.torbelio.android.sns.http.response;

import com.torbelio.lib.http.response.HttpTaskJsonResponse;

import org.json.JSONObject;

/**
 * Parsing errors are swallowed here, so a bad reply shows up only as isSuccess() returning false.
 */
public abstract class SnsBaseResponse extends HttpTaskJsonResponse {

    /**
     * Subclasses override this; the default is never successful.
     */
    public boolean isSuccess() {
        return false;
    }

    @Override
    public void setDataFromJson(String jsonText) {
        try {
            onSetDataFromJson(new JSONObject(jsonText));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void onSetDataFromJson(JSONObject lJsonObject) throws Exception;
}
