/*
 * Keeps the app's settings and the logged-in user's session in the private "config"
 * SharedPreferences file, through one shared instance. Each setter writes with commit(), so the
 * value is stored before the call returns. Each getter falls back to a fixed default when its key
 * was never written. Login state comes from the stored access token: saveUserInfo with a non-empty
 * token makes isLogined true, and clearUserInfo makes it false again. The first-run flags are
 * inverted: they read true until their set method stores false.
 */
package com.torbelio.android.cityguide.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * APP配置
 */
public class AppConfigPrefs {
    /**
     * The single shared instance is created lazily by getInstance. The Context from the first call
     * opens the file, and any Context passed later is ignored.
     */
    private static AppConfigPrefs       mAppConfig = null;
    private SharedPreferences           mSharePrefs;

    private final String                KEY_USER_UID                = "uid";                               //登录使用数据
    private final String                KEY_USER_NAME               = "user_name";
    private final String                KEY_USER_ACCESS_TOKEN       = "access_token";
    private final String                KEY_USER_EXPIRES_IN         = "expires_in";                        //有效期
    private final String                KEY_USER_AVATAR             = "avatar";                            //头像

    private final String                KEY_ACCPET_PUSH_MSG         = "accept_push_msg";                   //是否接收推送信息

    private final String                KEY_APP_INITED              = "inited";                            //APP是否登陆过
    private final String                KEY_ASYNC_DATA_IN_WIFI      = "async_data_in_wifi";                //是否只在wifi下自动更新数据
    private final String                KEY_FIRST_NAV               = "first_nav";                         //是否第一次打开指南
    private final String                KEY_FIRST_OPEN_INTRO        = "first_open_intro";                  //第一次打开介绍
    private final String                KEY_FIRST_OPEN_POIDETAIL    = "first_open_poidetail";              //第一次打开poi详情
    private final String                KEY_USE_OFFINE_MAP          = "use_offline_map";                   //是否使用离线地图

    private final String                KEY_MAP_LEN                 = "map_length";                        //离线地图长度
    private final String                KEY_MAP_URL                 = "map_url";                           //离线地图下载地址
    private final String                KEY_DOWNLOADING             = "is_downloading";                    //是否正在下载中

    private AppConfigPrefs(Context cotext) {
        mSharePrefs = cotext.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static AppConfigPrefs getInstance(Context context) {
        if (mAppConfig == null) {
            mAppConfig = new AppConfigPrefs(context);
        }
        return mAppConfig;
    }

    /**
     * Puts all five user fields in one editor and writes them with one commit, so they are applied
     * together.
     */
    public void saveUserInfo(int uid, String name, String accessToken, long expiresIn, String avatar) {
        Editor editor = mSharePrefs.edit();
        editor.putInt(KEY_USER_UID, uid);
        editor.putString(KEY_USER_NAME, name);
        editor.putString(KEY_USER_ACCESS_TOKEN, accessToken);
        editor.putLong(KEY_USER_EXPIRES_IN, expiresIn);
        editor.putString(KEY_USER_AVATAR, avatar);
        editor.commit();
    }

    /**
     * Returns 0 for no user, both when nothing was saved and after clearUserInfo.
     */
    public int getUserUid() {
        return mSharePrefs.getInt(KEY_USER_UID, 0);
    }

    public String getUserName() {
        return mSharePrefs.getString(KEY_USER_NAME, "");
    }

    public String getUserAccessToken() {
        return mSharePrefs.getString(KEY_USER_ACCESS_TOKEN, "");
    }

    public long getUserExpiresIn() {
        return mSharePrefs.getLong(KEY_USER_EXPIRES_IN, 0);
    }

    public String getAvatar() {
        return mSharePrefs.getString(KEY_USER_AVATAR, "");
    }

    /**
     * Resets uid, name, token and expiry to the same values their getters use as defaults. The
     * avatar key is not touched, so getAvatar still returns the last saved value.
     */
    public void clearUserInfo() {
        Editor editor = mSharePrefs.edit();
        editor.putInt(KEY_USER_UID, 0);
        editor.putString(KEY_USER_NAME, "");
        editor.putString(KEY_USER_ACCESS_TOKEN, "");
        editor.putLong(KEY_USER_EXPIRES_IN, 0);
        editor.commit();
    }

    /**
     * Login is judged only by the token. The default value and the cleared value are both "", and
     * either one gives false.
     */
    public boolean isLogined() {
        return getUserAccessToken().length() != 0;
    }

    public void saveAcceptPushMessage(boolean isAccept) {
        mSharePrefs.edit().putBoolean(KEY_ACCPET_PUSH_MSG, isAccept).commit();
    }

    public boolean isAcceptPushMessage() {
        // Defaults to true, so pushes are accepted until false is stored.
        return mSharePrefs.getBoolean(KEY_ACCPET_PUSH_MSG, true);
    }

    public void saveInitAccess() {
        mSharePrefs.edit().putBoolean(KEY_APP_INITED, true).commit();
    }

    public boolean isInitAeecess() {
        return mSharePrefs.getBoolean(KEY_APP_INITED, false);
    }

    public boolean isAsyncDataInWifi() {
        // Defaults to true, so wifi-only updating is on until saveAsyncDataInWifi(false) is
        // stored.
        return mSharePrefs.getBoolean(KEY_ASYNC_DATA_IN_WIFI, true);
    }

    public void saveAsyncDataInWifi(boolean asyncDataInWifi) {
        mSharePrefs.edit().putBoolean(KEY_ASYNC_DATA_IN_WIFI, asyncDataInWifi).commit();
    }

    /**
     * Stores false because isFirstNav defaults to true. After this write the navigation no longer
     * counts as a first open.
     */
    public void setFirstNavCompleted() {
        mSharePrefs.edit().putBoolean(KEY_FIRST_NAV, false).commit();
    }

    public boolean isFirstNav() {
        return mSharePrefs.getBoolean(KEY_FIRST_NAV, true);
    }

    /**
     * Stores false, which ends the true default that isFirstOpenIntro returns.
     */
    public void setFirstOpenIntro() {
        mSharePrefs.edit().putBoolean(KEY_FIRST_OPEN_INTRO, false).commit();
    }

    public boolean isFirstOpenIntro() {
        return mSharePrefs.getBoolean(KEY_FIRST_OPEN_INTRO, true);
    }

    /**
     * Stores false, which ends the true default that isFirstOpenPoiDetail returns.
     */
    public void setFirstOpenPoiDetailCompleted() {
        mSharePrefs.edit().putBoolean(KEY_FIRST_OPEN_POIDETAIL, false).commit();
    }

    public boolean isUseOffineMap() {
        return mSharePrefs.getBoolean(KEY_USE_OFFINE_MAP, false);
    }

    public void setUseOffineMap(boolean useOfflineMap) {
        mSharePrefs.edit().putBoolean(KEY_USE_OFFINE_MAP, useOfflineMap).commit();
    }

    public boolean isFirstOpenPoiDetail() {
        return mSharePrefs.getBoolean(KEY_FIRST_OPEN_POIDETAIL, true);
    }

    public void setMapLength(long len) {
        mSharePrefs.edit().putLong(KEY_MAP_LEN, len).commit();
    }

    public long getMapLength() {
        return mSharePrefs.getLong(KEY_MAP_LEN, 0);
    }

    public void setMapUrl(String url) {
        mSharePrefs.edit().putString(KEY_MAP_URL, url).commit();
    }

    public String getMapUrl() {
        // Returns null, not "", when no URL was stored, unlike the other string getters. Callers
        // must check for null.
        return mSharePrefs.getString(KEY_MAP_URL, null);
    }

    /**
     * The flag is persisted, so it survives a process restart. It stays true until something
     * stores false.
     */
    public void setIsDownloading(boolean isDownloading) {
        mSharePrefs.edit().putBoolean(KEY_DOWNLOADING, isDownloading).commit();
    }

    public boolean getIsDownloading() {
        return mSharePrefs.getBoolean(KEY_DOWNLOADING, false);
    }

}
