/*
 * Refreshes the stored weather forecast on an hourly alarm and tells the rest of the app by
 * broadcast. onReceive fetches through HttpTask when the network is up. On a valid response the
 * list is saved to YahooWeatherPrefs and the update time is stamped. An INTENT_YAHOOWEATHER
 * broadcast then carries the result and the showTip flag of the triggering intent. Two static
 * flags are shared across calls: mUpdating backs isUpdating, and mShutdown, set by shutdown and
 * cleared by start, stops further rescheduling.
 */
package com.torbelio.android.cityguide.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbelio.android.cityguide.http.request.RequestUtil;
import com.torbelio.android.cityguide.http.response.YahooWeatherResponse;
import com.torbelio.android.cityguide.pref.YahooWeatherPrefs;
import com.torbelio.lib.http.task.HttpTask;
import com.torbelio.lib.util.AlarmerUtil;
import com.torbelio.lib.util.DeviceUtil;
import com.torbelio.lib.util.LogManager;

public class YahooWeatherAlarmer extends BroadcastReceiver {
    public static final String INTENT_YAHOOWEATHER = "intent.action.cityguide.yahooweather";

    public static final String INTENT_EXTRA_BOOLEAN_SUCCESS = "result";
    public static final String INTENT_EXTRA_BOOLEAN_SHOWTIP = "showTip";

    public final String        TAG                  = "YahooWeatherAlarmer";
    /**
     * 1,000 × 60 × 60 = 3,600,000 ms, which is one hour.
     */
    private final int          DELAY_MILLIS_DEF     = 1000 * 60 * 60;      //默认每1个小时执行一次

    private static boolean     mUpdating            = false;
    private static boolean     mShutdown            = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // After shutdown, an alarm that still fires only clears the busy flag and does not re-arm.
        if (mShutdown) {
            mUpdating = false;
            return;
        }
        if (DeviceUtil.isNetworkEnable(context)) {
            updateYahooWeather(context, intent);
            LogManager.d(TAG, "update yahooweather " + "connectInternet");
        } else {
            start(context, DELAY_MILLIS_DEF, true, false);
            LogManager.d(TAG, "update yahooweather " + "no connectInternet");
            mUpdating = false;
        }
    }

    private void updateYahooWeather(final Context context, Intent intent) {
        // Read here so that both callbacks can echo it in the broadcast.
        final boolean showTip = intent.getBooleanExtra(INTENT_EXTRA_BOOLEAN_SHOWTIP, false);
        new HttpTask<YahooWeatherResponse>() {

            @Override
            protected void onPreExecute() {
                mUpdating = true;
            }

            @Override
            protected void onPostInBackground(YahooWeatherResponse result) {
                try {
                    // Pauses for one second in this hook. An interrupt is printed and otherwise
                    // ignored.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPostResponse(YahooWeatherResponse successObj) {
                LogManager.d(TAG, "updateYahooWeather success");
                mUpdating = false;
                if (successObj.isValid()) {
                    // Save first, then stamp the time. The save clears the preferences file, so
                    // the reverse order would erase the new timestamp.
                    YahooWeatherPrefs.getInstance(context).saveTodayWeatherInfo(successObj.getWeatherList());
                    YahooWeatherPrefs.getInstance(context).updateTime();
                    sendYahooWeatherBroadcast(context, true, showTip);
                } else {
                    sendYahooWeatherBroadcast(context, false, showTip);
                }
                // Checked again here because shutdown may have been called while the request was
                // running.
                if (!mShutdown) {
                    YahooWeatherAlarmer.start(context, DELAY_MILLIS_DEF, true, false);
                }
            }

            @Override
            protected void onPostException(Exception e) {
                LogManager.d(TAG, "updateYahooWeather exceptione e = " + e.getMessage());
                mUpdating = false;
                sendYahooWeatherBroadcast(context, false, showTip);
                if (!mShutdown) {
                    YahooWeatherAlarmer.start(context, DELAY_MILLIS_DEF, true, false);
                }
            }

        }.execute(RequestUtil.getYahooWeather(), new YahooWeatherResponse());
    }

    private void sendYahooWeatherBroadcast(Context context, boolean result, boolean showDialog) {
        final Intent intent = new Intent(INTENT_YAHOOWEATHER);
        intent.putExtra(INTENT_EXTRA_BOOLEAN_SUCCESS, result);
        intent.putExtra(INTENT_EXTRA_BOOLEAN_SHOWTIP, showDialog);
        context.sendBroadcast(intent);
    }

    public static boolean isUpdating() {
        return mUpdating;
    }

    public static void start(Context context, long delayMillis, boolean clearOldAlarm, boolean isShowTip) {
        final Intent intent = new Intent();
        intent.setClass(context, YahooWeatherAlarmer.class);
        intent.putExtra(INTENT_EXTRA_BOOLEAN_SHOWTIP, isShowTip);
        AlarmerUtil.start(context, intent, delayMillis, clearOldAlarm);
        // Starting undoes a previous shutdown, so later results re-arm the alarm again.
        mShutdown = false;
        // An immediate run marks the update as busy at once, so isUpdating is already true before
        // onReceive runs.
        if (delayMillis <= 0) {
            mUpdating = true;
        }
    }

    public static void shutdown(Context context) {
        final Intent intent = new Intent();
        intent.setClass(context, YahooWeatherAlarmer.class);
        intent.putExtra(INTENT_EXTRA_BOOLEAN_SHOWTIP, false);
        AlarmerUtil.cancel(context, intent);
        // Set after cancelling, so a callback still in flight skips rescheduling.
        mShutdown = true;
    }

}
