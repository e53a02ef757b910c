/*
 * Schedules and cancels one-shot broadcast alarms on the elapsed-realtime clock. Both methods
 * build the PendingIntent the same way, with request code 0 and FLAG_UPDATE_CURRENT, so cancel
 * finds the alarm that start set for an equal intent.
 */
package com.torbelio.lib.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 闹钟管理
 *
 */
public class AlarmerUtil {

	/**
	 * 启动闹钟(它使用ELAPSED_REALTIME),系统sleep时不会唤醒设备,<br>
	 * 设备唤醒后才会触发(有可能比预期的时间长)
	 *
	 * @param intent 传递给intentReceiver的参数
	 * @param triggerAtTime 延迟的毫秒数,加在SystemClock.elapsedRealtime()上
	 * @param isCannel 是否需要取消当前pendingintent
	 */
	public static void start(Context context, Intent intent, long triggerAtTime, boolean isCannel) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// FLAG_UPDATE_CURRENT keeps any matching PendingIntent but replaces its extras with the
		// ones in this intent.
		PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (isCannel)
			alarmManager.cancel(pendIntent);
		// triggerAtTime is a delay: with 5000 the alarm fires about 5 s from now, or later if the
		// device is asleep.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + triggerAtTime,
				pendIntent);
	}

	/**
	 * 取消一个闹钟
	 *
	 * @param intent 传递给intentReceiver的参数
	 */
	public static void cancel(Context context, Intent intent) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendIntent);
	}
}
