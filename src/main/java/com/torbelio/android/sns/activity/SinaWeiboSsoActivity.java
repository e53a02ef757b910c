package com.torbelio.android.sns.activity;

/**
 * Started instead of SinaOauthActivity when the Weibo client is installed. It runs the same
 * login (same extras, same result handling).
 */
public class SinaWeiboSsoActivity extends SinaOauthActivity {
}
