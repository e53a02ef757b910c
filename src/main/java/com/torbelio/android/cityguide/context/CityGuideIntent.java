/*
 * Defines the app-wide broadcast actions and extra keys, with static helpers that send them
 * through Context.sendBroadcast so senders and receivers use the same strings. The login and
 * logout broadcasts carry no extras; each POI broadcast carries the POI id plus one boolean for
 * the flag that changed.
 */
package com.torbelio.android.cityguide.context;

import android.content.Context;
import android.content.Intent;

/**
 * 全局意图动作
 */
public class CityGuideIntent {

    /**
     * [命名规范] extra.key 为全大写。例如：EXTRA_STRING_MY_NAME = "my_name";
     */
    public static final String ACTION_LOGINED             = "app.intent.action.logined";
    /**
     * Receivers match these strings exactly, so changing a value here changes which filters pick
     * the broadcast up.
     */
    public static final String ACTION_LOGINOUT            = "app.intent.action.loginout";
    public static final String ACTION_POI_WANTGO_CHANGE   = "app.intent.action.poi.wantgo.change";
    public static final String ACTION_POI_BEEN_CHANGE     = "app.intent.action.poi.been.change";
    public static final String EXTRA_INT_POIID            = "poiid";
    public static final String EXTRA_BOOLEAN_WANTGO       = "wantgo";
    public static final String EXTRA_BOOLEAN_BEEN         = "been";

    public static void sendUserLoginedBroadcast(Context context) {
        Intent intent = new Intent(ACTION_LOGINED);
        context.sendBroadcast(intent);
    }

    public static void sendUserLoginOutBroadcast(Context context) {
        Intent intent = new Intent(ACTION_LOGINOUT);
        context.sendBroadcast(intent);
    }

    public static void sendPoiWantGoBroadcast(Context context, int poiid, boolean isWantGo) {
        Intent intent = new Intent(ACTION_POI_WANTGO_CHANGE);
        // Receivers read the id under EXTRA_INT_POIID and the new state under
        // EXTRA_BOOLEAN_WANTGO; the been broadcast uses EXTRA_BOOLEAN_BEEN instead.
        intent.putExtra(EXTRA_INT_POIID, poiid);
        intent.putExtra(EXTRA_BOOLEAN_WANTGO, isWantGo);
        context.sendBroadcast(intent);
    }

    public static void sendPoiBeenBroadcast(Context context, int poiid, boolean isBeen) {
        Intent intent = new Intent(ACTION_POI_BEEN_CHANGE);
        intent.putExtra(EXTRA_INT_POIID, poiid);
        intent.putExtra(EXTRA_BOOLEAN_BEEN, isBeen);
        context.sendBroadcast(intent);
    }
}
