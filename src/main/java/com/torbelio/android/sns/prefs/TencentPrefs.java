/*
 * Persists a Tencent login, the app id and open id behind its token, and the fields of a pending
 * Qzone share in the private preferences file named tencent. Each setter commits at once, and each
 * getter returns an empty string or 0 for an absent key. The stored share fields match the
 * arguments of TencentHttpRequestUtil.addShare. Login state is judged by isOauth from the token
 * and an expiry time.
 */
package com.torbelio.android.sns.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class TencentPrefs {

    private final String ACCESS_TOKEN = "accessToken";
    private final String EXPIRES_TIME = "expiresTime";
    private final String NICK_NAME = "nickName";
    private final String UID = "uid";
    private final String APP_ID = "appId";
    private final String OPEN_ID = "openid";
    private final String TITLE = "title";
    private final String URL = "url";
    private final String COMMENT = "comment";
    private final String SUMMARY = "summary";
    private final String IMAGEURL = "imageurl";
    private final String SITE = "site";
    private final String FORMURL = "formurl";

    private SharedPreferences mSharedPref;

    private TencentPrefs(Context context, String prefName) {
        mSharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static TencentPrefs newInstance(Context context) {
        return new TencentPrefs(context, "tencent");
    }

    public void saveAccessToken(String accessToken) {
        mSharedPref.edit().putString(ACCESS_TOKEN, accessToken).commit();
    }

    public String getAccessToken() {
        return mSharedPref.getString(ACCESS_TOKEN, "");
    }

    public void saveUid(String uid) {
        mSharedPref.edit().putString(UID, uid).commit();
    }

    public String getUid() {
        return mSharedPref.getString(UID, "");
    }

    /**
     * Turns a lifetime in seconds into an absolute time in milliseconds; 7776000 given at time T
     * is stored as T + 7,776,000,000. The multiplication is done in long, so it does not overflow
     * int.
     */
    public void saveExpiresTime(long expiresTime) {
        mSharedPref.edit().putLong(EXPIRES_TIME, System.currentTimeMillis() + expiresTime * 1000).commit();
    }

    public long getExpiresTime() {
        return mSharedPref.getLong(EXPIRES_TIME, 0);
    }

    public void saveNickName(String nickName) {
        mSharedPref.edit().putString(NICK_NAME, nickName).commit();
    }

    public String getNickName() {
        return mSharedPref.getString(NICK_NAME, "");
    }

    public void saveOauth2Info(String accessToken, String uid, long expiresTime) {
        saveAccessToken(accessToken);
        saveUid(uid);
        saveExpiresTime(expiresTime);
    }

    /**
     * Clears only the login fields; the expiry becomes the current time so isOauth fails, while
     * the app id, open id and share fields stay.
     */
    public void loginOut() {
        saveAccessToken("");
        saveUid("");
        saveExpiresTime(0);
        saveNickName("");
    }

    /**
     * Needs a non-empty token and a present time strictly before the stored expiry; the default
     * expiry of 0 always fails.
     */
    public boolean isOauth() {
        return getAccessToken().length() != 0 && System.currentTimeMillis() < getExpiresTime();
    }

    //  ===== 分享内容存取相关

    public void saveAppId(String appId) {
        // The app id and open id are not touched by saveOauth2Info or loginOut, so they must be
        // saved on their own, for example from a TencentTokenMeResp.
        mSharedPref.edit().putString(APP_ID, appId).commit();
    }

    public String getAppId() {
        return mSharedPref.getString(APP_ID, "");
    }

    public void saveOpenId(String openId) {
        mSharedPref.edit().putString(OPEN_ID, openId).commit();
    }

    public String getOpenId() {
        return mSharedPref.getString(OPEN_ID, "");
    }

    public void saveTitle(String title) {
        mSharedPref.edit().putString(TITLE, title).commit();
    }

    public String getTitle() {
        return mSharedPref.getString(TITLE, "");
    }

    public void saveUrl(String url) {
        mSharedPref.edit().putString(URL, url).commit();
    }

    public String getUrl() {
        return mSharedPref.getString(URL, "");
    }

    public void saveComment(String comment) {
        mSharedPref.edit().putString(COMMENT, comment).commit();
    }

    public String getComment() {
        return mSharedPref.getString(COMMENT, "");
    }

    public void saveSummary(String summary) {
        mSharedPref.edit().putString(SUMMARY, summary).commit();
    }

    public String getSummary() {
        return mSharedPref.getString(SUMMARY, "");
    }

    public void saveImageUrl(String imageUrl) {
        mSharedPref.edit().putString(IMAGEURL, imageUrl).commit();
    }

    public String getImageUrl() {
        return mSharedPref.getString(IMAGEURL, "");
    }

    public void saveSite(String site) {
        mSharedPref.edit().putString(SITE, site).commit();
    }

    public String getSite() {
        return mSharedPref.getString(SITE, "");
    }

    /**
     * Stored under the key formurl; changing that key string would leave values already saved
     * unreadable by getFormUrl.
     */
    public void saveFormUrl(String fromUrl) {
        mSharedPref.edit().putString(FORMURL, fromUrl).commit();
    }

    public String getFormUrl() {
        return mSharedPref.getString(FORMURL, "");
    }
}
