/*
 * Persists a Weibo login and the content of a pending share in the private preferences file named
 * sina. Every save commits at once, and every read falls back to an empty string or 0 when its key
 * is absent. Login state is judged by isOauth, which needs both a stored token and an expiry time
 * still in the future.
 */
package com.torbelio.android.sns.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SinaPrefs {
    private final String ACCESS_TOKEN = "accessToken";
    private final String EXPIRES_TIME = "expiresTime";
    private final String NICK_NAME = "nickName";
    private final String UID = "uid";
    private final String SHARE_TEXT = "shareText";
    private final String IMAGE_URI = "imageUri";

    private SharedPreferences mSharedPref;

    private SinaPrefs(Context context, String prefName) {
        mSharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static SinaPrefs newInstance(Context context) {
        return new SinaPrefs(context, "sina");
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
     * Takes a lifetime in seconds and stores the absolute expiry in milliseconds; 3600 given at
     * time T is stored as T + 3,600,000.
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

    /**
     * The uid is stored as given; expiresTime is a lifetime in seconds that saveExpiresTime
     * converts to an absolute time.
     */
    public void saveOauth2Info(String accessToken, String uid, long expiresTime) {
        saveAccessToken(accessToken);
        saveUid(uid);
        saveExpiresTime(expiresTime);
    }

    /**
     * saveExpiresTime(0) stores the current time, so isOauth turns false at once; the share text
     * and image URI are kept.
     */
    public void loginOut() {
        saveAccessToken("");
        saveUid("");
        saveExpiresTime(0);
        saveNickName("");
    }

    /**
     * With the default expiry of 0 the time check fails, so a token saved without an expiry counts
     * as logged in only once an expiry is saved.
     */
    public boolean isOauth() {
        return getAccessToken().length() != 0 && System.currentTimeMillis() < getExpiresTime();
    }

    public void saveShareText(String shareText) {
        mSharedPref.edit().putString(SHARE_TEXT, shareText).commit();
    }

    public String getShareText() {
        return mSharedPref.getString(SHARE_TEXT, "");
    }

    public void saveImageUri(String imageUri) {
        mSharedPref.edit().putString(IMAGE_URI, imageUri).commit();
    }

    public String getImageUri() {
        return mSharedPref.getString(IMAGE_URI, "");
    }
}
