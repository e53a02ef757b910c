/*
 * Builds two Tencent requests as HttpTaskRequest objects: a share posted to Qzone, and a lookup of
 * the app id and open id behind an access token. Each method collects name/value pairs into a new
 * list and hands it to the request constructor together with an endpoint from SnsHttpParams.
 * TencentTokenMeResp reads client_id and openid from the lookup reply, which are the values
 * addShare takes as appId and openId.
 */
package com.torbelio.android.sns.http;

import com.torbelio.lib.http.request.HttpTaskRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TencentHttpRequestUtil implements SnsHttpParams {

    /**
     * 分享到空间
     *
     * @param accessToken 授权Token
     * @param appId APPID
     * @param openId OPENID
     * @param title 分享标题
     * @param url 分享URL
     * @param comment 评论内容
     * @param summary 分享摘要
     * @param imageUrl 图片URL
     * @param site 分享来源 (如：腾讯网)
     * @param fromUrl 分享来源URL (如：http://www.qq.com/ )
     */
    public static HttpTaskRequest addShare(String accessToken, String appId, String openId, String title, String url, String comment, String summary, String imageUrl,
            String site, String fromUrl) {
        // Every parameter is added even when its value is null or empty; nothing here filters or
        // checks the values, and appId is sent as oauth_consumer_key.
        List<NameValuePair> lParams = new ArrayList<NameValuePair>();
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_SINA_ACCESS_TOKEN, accessToken));
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_QZONE_CONSUMER_KEY, appId));
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_QZONE_OPENID, openId));
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_QZONE_TITLE, title));
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_QZONE_URL, url));
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_QZONE_COMMENT, comment));
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_QZONE_SUMMARY, summary));
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_QZONE_IMAGES, imageUrl));
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_QZONE_SITE, site));
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_QZONE_FROMURL, fromUrl));
        return new HttpTaskRequest(1, SnsHttpParams.URL_QZONE_ADD_SHARE, lParams);
    }

    /**
     * Sends only the access token; TencentTokenMeResp reads the reply and cuts the JSON object out
     * of any text wrapped around it.
     */
    public static HttpTaskRequest addTokenMe(String accessToken) {
        List<NameValuePair> lParams = new ArrayList<NameValuePair>();
        lParams.add(new BasicNameValuePair(SnsHttpParams.REQ_PARAM_SINA_ACCESS_TOKEN, accessToken));
        return new HttpTaskRequest(0, SnsHttpParams.URL_TENCENT_OAUTH2_ME, lParams);
    }
}
