/*
 * Polls the server for push messages on an alarm and shows the first one as a notification.
 * onReceive sends a request only when the network is up. The HttpTask callbacks then re-arm this
 * receiver through start, so polling continues after a response, an exception or a missing
 * network. The next delay is the server's interval in seconds when the response reports success
 * with a non-zero value. Otherwise it is 30 minutes.
 */
package com.torbelio.android.cityguide.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.activity.LauncherActivity;
import com.torbelio.android.cityguide.http.request.RequestUtil;
import com.torbelio.android.cityguide.http.response.PushResponse;
import com.torbelio.lib.http.task.HttpTask;
import com.torbelio.lib.util.AlarmerUtil;
import com.torbelio.lib.util.AppInfoUtil;
import com.torbelio.lib.util.CollectionUtil;
import com.torbelio.lib.util.DeviceUtil;
import com.torbelio.lib.util.LogManager;

import java.util.List;

public class PushMessageAlarmer extends BroadcastReceiver {
    public static final String TAG       = "PushMessageReceiver";
    /**
     * 30 minutes in milliseconds: 1,000 × 60 × 30 = 1,800,000.
     */
    public static final int    DELAY_MILLIS_DEF = 1000 * 60 * 30;
    public final int           NOTIFY_ID_PUSH_MSG = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DeviceUtil.isNetworkEnable(context)) {
            getPushMessage(context);
        } else {
            // Without a network no request is made, but the alarm is still re-armed so polling
            // resumes later.
            start(context, DELAY_MILLIS_DEF, true);
            LogManager.d(TAG, "getPushMessage no ConnectInternet");
        }
    }

    private void getPushMessage(Context context) {
        final String imei = DeviceUtil.getIMEI(context);
        final String version = AppInfoUtil.getVersionName(context);
        // The request carries the device IMEI and the app's version name.
        getPushTask(context).execute(RequestUtil.getPushMessage(imei, version), new PushResponse());
    }

    private HttpTask<PushResponse> getPushTask(final Context context) {
        return new HttpTask<PushResponse>() {

            @Override
            protected void onPostResponse(PushResponse successObj) {
                int delayInMillis = DELAY_MILLIS_DEF;
                if (successObj.isSuccess()) {
                    sendNotification(context, successObj);
                    // The server interval is in seconds, so a space of 600 gives 600,000 ms.
                    delayInMillis = successObj.getSpace() * 1000;
                }
                // A zero interval, whether from the server or from a multiplication result of 0,
                // falls back to the 30-minute default.
                if (delayInMillis == 0) {
                    delayInMillis = DELAY_MILLIS_DEF;
                }
                LogManager.d(TAG, "getPushMessage success");
                PushMessageAlarmer.start(context, delayInMillis, true);
            }

            @Override
            protected void onPostException(Exception e) {
                PushMessageAlarmer.start(context, DELAY_MILLIS_DEF, true);
                LogManager.d(TAG, "getPushMessage exceptione e = " + e.getMessage());
            }

        };
    }

    private void sendNotification(Context context, PushResponse pushResponse) {
        final List<PushResponse.PushEntity> pushEntities = pushResponse.getPushEntities();
        if (CollectionUtil.isEmpty(pushEntities)) {
            return;
        }
        // Only the first entity is shown, and the rest of the list is ignored.
        final PushResponse.PushEntity pushEntity = pushEntities.get(0);
        if (pushEntity == null) {
            return;
        }
        final NotificationManager notifyMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notify = new Notification();
        notify.icon = R.drawable.ic_launcher;
        notify.when = System.currentTimeMillis();
        // The count shown on the notification comes from the entity's getChart value.
        notify.number = pushEntity.getChart();
        notify.defaults = Notification.DEFAULT_ALL;
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        final Intent intent = new Intent();
        intent.setClass(context, LauncherActivity.class);
        final PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        notify.setLatestEventInfo(context, context.getResources().getString(R.string.app_name),
                pushEntity.getContent(), pi);
        // A fixed id of 1 means each new message replaces the previous push notice instead of
        // stacking.
        notifyMgr.notify(NOTIFY_ID_PUSH_MSG, notify);
    }

    /**
     * clearOldAlarm is passed to AlarmerUtil unchanged, together with an intent aimed at this
     * receiver.
     */
    public static void start(Context context, long delayMillis, boolean clearOldAlarm) {
        AlarmerUtil.start(context, new Intent(context, PushMessageAlarmer.class), delayMillis, clearOldAlarm);
    }

}
