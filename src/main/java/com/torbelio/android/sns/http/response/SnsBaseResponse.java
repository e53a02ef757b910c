package com.torbelio.android.sns.http.response;

import android.net.Uri;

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

    /**
     * For a redirect address in place of a JSON reply: its fragment is read as if it were the query, and
     * the values of the given keys are handed on as one JSON object.
     */
    protected void setDataFromRedirect(String redirectUrl, String... keys) {
        try {
            Uri uri = Uri.parse(redirectUrl.replaceFirst("#", redirectUrl.indexOf('?') < 0 ? "?" : "&"));
            JSONObject lJsonObject = new JSONObject();
            for (String key : keys) {
                if (uri.getQueryParameter(key) != null) {
                    lJsonObject.put(key, uri.getQueryParameter(key));
                }
            }
            onSetDataFromJson(lJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void onSetDataFromJson(JSONObject lJsonObject) throws Exception;
}
