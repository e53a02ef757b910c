/*
 * Turns an access token plus user or post data into HttpTaskRequest descriptions for the Sina
 * Weibo endpoints named in SnsHttpParams. Sending happens elsewhere, and the replies are read by
 * the Sina response classes. Each method builds a fresh parameter list, so requests share no
 * state.
 */
package com.torbelio.android.sns.http;

import com.torbelio.lib.http.request.HttpTaskRequest;
import com.torbelio.lib.http.request.NameByteValuePair;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds Sina Weibo request objects only; nothing is sent from here.
 */
public class SinaHttpRequestUtil implements SnsHttpParams {

    /**
     * users/show: the account's profile, read for its screen_name.
     */
    public static HttpTaskRequest getUserInfo(String accessToken, String uid) {
        List<NameValuePair> lParams = new ArrayList<NameValuePair>();
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_SINA_ACCESS_TOKEN, accessToken));
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_SINA_UID, uid));
        // Method 0 makes this a GET, so HttpTaskUtil appends the token and uid to the query
        // string.
        return new HttpTaskRequest(0, SnsHttpParams.URL_SINA_USER_INFO, lParams);
    }

    /**
     * 发布文字微博
     */
    public static HttpTaskRequest updateWeibo(String accessToken, String status) {
        List<NameValuePair> lParams = new ArrayList<NameValuePair>();
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_SINA_ACCESS_TOKEN, accessToken));
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_SINA_STATUS, status));
        // Method 1 makes this a POST with a UTF-8 form body.
        return new HttpTaskRequest(1, SnsHttpParams.URL_SINA_UPDATE_WEIBO, lParams);
    }

    /**
     * 发布带图片微博. A null picture (it could not be loaded) posts the text alone.
     */
    public static HttpTaskRequest updateWeibo(String accessToken, String status, byte[] pic) {
        // Without this branch the request would still go to the upload URL as multipart, since
        // HttpTaskUtil only skips the null picture part.
        if (pic == null) {
            return updateWeibo(accessToken, status);
        }
        List<NameValuePair> lParams = new ArrayList<NameValuePair>();
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_SINA_ACCESS_TOKEN, accessToken));
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_SINA_STATUS, status));
        List<NameByteValuePair> lBytes = new ArrayList<NameByteValuePair>();
        lBytes.add(new NameByteValuePair(SnsHttpParams.REQ_PARAM_SINA_PIC, pic));
        // The three-argument constructor is always POST, and the non-empty byte list makes
        // HttpTaskUtil send a multipart body with the picture as a binary part.
        return new HttpTaskRequest(SnsHttpParams.URL_SINA_UPLOAD_WEIBO, lParams, lBytes);
    }
}
