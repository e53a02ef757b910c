/*
 * Holds the endpoint addresses and parameter names used to build Sina Weibo and Tencent requests
 * and to read their replies, as shared constants that request builders and response parsers reach
 * by implementing or naming this interface. The two OAuth2 request templates carry %s slots for
 * String.format, client id first and redirect URI second. Both ask for response_type=token, so the
 * token comes back in the redirect rather than through a code exchange.
 */
package com.torbelio.android.sns.http;

public interface SnsHttpParams {

    // SINA微博
    public static final String URL_SINA_OAUTH2 = "https://open.weibo.cn/oauth2/authorize";
    /**
     * Built at compile time from URL_SINA_OAUTH2; the formatted values go into the query as given,
     * so a redirect URI holding & or ? needs encoding before it is passed in.
     */
    public static final String URL_SINA_OAUTH2_REQUEST = URL_SINA_OAUTH2 + "?client_id=%s&response_type=token" + "&redirect_uri=%s&display=mobile";
    public static final String URL_SINA_UPDATE_WEIBO = "https://api.weibo.com/2/statuses/update.json";
    public static final String URL_SINA_UPLOAD_WEIBO = "https://upload.api.weibo.com/2/statuses/upload.json";
    public static final String URL_SINA_USER_INFO = "https://api.weibo.com/2/users/show.json";

    /**
     * Also used by TencentHttpRequestUtil for the Tencent token parameter, since both services
     * name it access_token.
     */
    public static final String REQ_PARAM_SINA_ACCESS_TOKEN = "access_token";
    public static final String REQ_PARAM_SINA_STATUS = "status";
    public static final String REQ_PARAM_SINA_PIC = "pic";
    public static final String REQ_PARAM_SINA_UID = "uid";

    public static final String RESP_PARAM_SINA_CREATED_AT = "created_at";
    public static final String RESP_PARAM_SINA_ERROR_CODE = "error_code";
    public static final String RESP_PARAM_SINA_ERROR_INFO = "error";
    public static final String RESP_PARAM_SINA_USER_NICKNAME = "screen_name";

    // 腾讯
    public static final String URL_TENCENT_OAUTH2 = "https://openmobile.qq.com/oauth2.0/m_authorize";
    /**
     * Asks for the add_share and add_one_blog scopes; the %s order matches the Sina template,
     * client id and then redirect URI.
     */
    public static final String URL_TENCENT_OAUTH2_REQUEST = URL_TENCENT_OAUTH2 + "?response_type=token&scope=add_share,add_one_blog"
            + "&client_id=%s&redirect_uri=%s&display=mobile";
    public static final String URL_TENCENT_OAUTH2_ME = "https://graph.qq.com/oauth2.0/me";
    public static final String URL_QZONE_ADD_SHARE = "https://graph.qq.com/share/add_share";

    public static final String REQ_PARAM_QZONE_CONSUMER_KEY = "oauth_consumer_key";
    public static final String REQ_PARAM_QZONE_OPENID = "openid";
    public static final String REQ_PARAM_QZONE_TITLE = "title";
    public static final String REQ_PARAM_QZONE_URL = "url";
    public static final String REQ_PARAM_QZONE_COMMENT = "comment";
    public static final String REQ_PARAM_QZONE_SUMMARY = "summary";
    public static final String REQ_PARAM_QZONE_IMAGES = "images";
    public static final String REQ_PARAM_QZONE_SITE = "site";
    //应用网址
    public static final String REQ_PARAM_QZONE_FROMURL = "fromurl";
}
