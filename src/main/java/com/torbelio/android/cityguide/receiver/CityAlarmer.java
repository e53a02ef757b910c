/*
 * Posts a one-time evening notice when the device is inside a configured city area before 21:00
 * city time. setCityAreaByBoundingBoxE6 must be called first. start then checks the location
 * against that box, converts the system clock to the city's hour using a zone estimated from
 * longitude, and schedules this receiver for 21:00 city time through AlarmerUtil. onReceive builds
 * an auto-cancelling notification that opens LauncherActivity. The box and the expiry time are
 * both static, so they last only as long as the process.
 */
package com.torbelio.android.cityguide.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.activity.LauncherActivity;
import com.torbelio.lib.util.AlarmerUtil;

import java.util.Calendar;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;

public class CityAlarmer extends BroadcastReceiver {

    private static BoundingBoxE6 mBoundingBoxE6;
    /**
     * The time after which start may schedule again, with 0 meaning never scheduled. It is set to
     * the alarm time plus three hours, so location updates before then do nothing.
     */
    private static long          mExpiredMillis;

    @Override
    public void onReceive(Context context, Intent intent) {
        final NotificationManager notifyMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notify = new Notification();
        notify.icon = R.drawable.ic_launcher;
        notify.when = System.currentTimeMillis();
        notify.number = 0;
        notify.defaults = Notification.DEFAULT_ALL;
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        final Intent newIntent = new Intent();
        newIntent.setClass(context, LauncherActivity.class);
        final PendingIntent pi = PendingIntent.getActivity(context, 0, newIntent, 0);
        final String appName = context.getString(R.string.app_name);
        final String cityName = context.getString(R.string.city_name);
        notify.setLatestEventInfo(context, appName, context.getString(R.string.fmt_city_notify, cityName), pi);
        // Id 2 keeps this notice separate from the push notification, which uses id 1.
        notifyMgr.notify(2, notify);
    }

    public static void start(Context context, Location location) {
        if (mExpiredMillis == 0 || System.currentTimeMillis() > mExpiredMillis) {
            // With no box, or a location outside it, nothing is scheduled and mExpiredMillis is
            // unchanged, so the next call checks again.
            if (mBoundingBoxE6 != null && mBoundingBoxE6.contains(new GeoPoint(location))) {//有BoundingBoxE6且在该范围内
                //calendar默认使用的是系统的时区
                final Calendar calendar = Calendar.getInstance();
                final int cityTimeZone = calcTimeZoneByLng((int) location.getLongitude());
                // Integer division by 3,600,000 ms turns the system offset into whole hours and
                // drops any fraction, so +5:30 gives 5.
                final int systemTimeZone = (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET))
                        / 3600000;
                final int timeZoneOffset = calcTimeZoneOffset(cityTimeZone, systemTimeZone);
                // Shifts the calendar to the city's wall-clock hour. For example, city zone 8 and
                // system zone -5 add 13 hours.
                calendar.add(Calendar.HOUR_OF_DAY, timeZoneOffset);
                final long cityMillis = calendar.getTimeInMillis();
                // At or after 21:00 city time nothing is scheduled and the expiry is unchanged, so
                // a later call tries again.
                if (calendar.get(Calendar.HOUR_OF_DAY) < 21) {
                    calendar.set(Calendar.HOUR_OF_DAY, 21);
                    calendar.set(Calendar.MINUTE, 0);
                    // The delay is the gap to 21:00, with the seconds kept. At 19:30:12 city time,
                    // 21:00:12 minus 19:30:12 gives 5,400,000 ms.
                    start(context, calendar.getTimeInMillis() - cityMillis, true);
                    mExpiredMillis = System.currentTimeMillis() + (calendar.getTimeInMillis() - cityMillis)
                            + 10800000L;
                }
            }
        }
    }

    private static void start(Context context, long delayMillis, boolean clearOldAlarm) {
        AlarmerUtil.start(context, new Intent(context, CityAlarmer.class), delayMillis, clearOldAlarm);
    }

    /**
     * Every branch reduces to cityTimeZone - systemTimeZone. For example, 8 and -5 give 8 + 5 =
     * 13, and -3 and 2 give -(3 + 2) = -5.
     */
    private static int calcTimeZoneOffset(int cityTimeZone, int systemTimeZone) {
        if (cityTimeZone >= 0 && systemTimeZone >= 0) {
            return cityTimeZone - systemTimeZone;
        }
        if (cityTimeZone <= 0 && systemTimeZone <= 0) {
            return cityTimeZone - systemTimeZone;
        }
        if (cityTimeZone >= 0 && systemTimeZone <= 0) {
            return cityTimeZone + Math.abs(systemTimeZone);
        }
        if (cityTimeZone <= 0 && systemTimeZone >= 0) {
            return -(Math.abs(cityTimeZone) + systemTimeZone);
        }
        return 0;
    }

    // 按每15度一个时区，向远离0的方向取整
    private static int calcTimeZoneByLng(int longitude) {
        if (longitude > 0) {
            return longitude % 15 == 0 ? longitude / 15 : longitude / 15 + 1;
        } else if (longitude < 0) {
            return longitude % 15 == 0 ? longitude / 15 : longitude / 15 - 1;
        } else {
            return 0;
        }
    }

    /**
     * The arguments go straight to the BoundingBoxE6 constructor in north, east, south, west
     * order. Calling again replaces the area.
     */
    public static void setCityAreaByBoundingBoxE6(double latNorth, double lngEast, double latSouth, double lngWest) {
        mBoundingBoxE6 = new BoundingBoxE6(latNorth, lngEast, latSouth, lngWest);
    }
}
