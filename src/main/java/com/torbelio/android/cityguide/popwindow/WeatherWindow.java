/*
 * Weather pop-up that shows today's weather, a forecast list and the last update time, all read
 * from the cached YahooWeatherPrefs. Each show fills the views from the cache and registers a
 * broadcast receiver for weather updates; each dismissal unregisters it and stops the refresh icon
 * spin. This pairing relies on PopWindow running onStart and onStop once per show. The refresh
 * button asks a listener to start an update, and the icon spins until the update broadcast
 * arrives, whether the update succeeded or not.
 */
package com.torbelio.android.cityguide.popwindow;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.adapter.WeatherAdapter;
import com.torbelio.android.cityguide.http.domain.YahooWeather;
import com.torbelio.android.cityguide.pref.YahooWeatherPrefs;
import com.torbelio.android.cityguide.receiver.YahooWeatherAlarmer;
import com.torbelio.android.cityguide.util.WeatherUtil;
import com.torbelio.lib.util.CollectionUtil;
import com.torbelio.lib.util.DensityUtil;
import com.torbelio.lib.view.LinearListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WeatherWindow extends PopWindow {

    /**
     * Created once in onCreate and registered on every show, so the same instance is used for each
     * register and unregister pair.
     */
    private BroadcastReceiver                mWeatherReceiver;

    private TextView                         mTvTodayDate;
    private ImageView                        mIvTodayWeather;
    private TextView                         mTvTodayWeatherDesc;
    private TextView                         mTvTodayTemperatureDiv;
    private LinearListView                   mLlvForecast;
    private TextView                         mTvUpdateTime;
    private ImageButton                      mIbtnWeatherFresh;

    private OnWeatherFreshBtnClickListener   mFreshBtnClickLisn;

    public WeatherWindow(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.pop_weather);
        initData();
        initContentView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each show fills from the cache, which a refresh made while hidden may have changed;
        // refreshes while shown arrive through handleWeatherReceive.
        invalidateToday();
        invalidateForecast();
        invalidateUpdateTime();
        // Registration happens only while the window is shown, so updates that arrive while it is
        // hidden are picked up from the cache on the next show.
        getContext().registerReceiver(mWeatherReceiver,
                                      new IntentFilter(YahooWeatherAlarmer.INTENT_YAHOOWEATHER));
        // An update already running when the window opens still gets the spinning icon, and its
        // broadcast stops the spin.
        if (YahooWeatherAlarmer.isUpdating()) {
            switchWeatherFreshBtnRotateAnimation(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must be undone on every dismissal, since the next show registers the receiver again.
        getContext().unregisterReceiver(mWeatherReceiver);
        switchWeatherFreshBtnRotateAnimation(false);
    }

    private void initData() {
        mWeatherReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleWeatherReceive(intent);
            }
        };
    }

    private void initContentView() {
        final ScrollView scWeatherRoot = (ScrollView) findViewById(R.id.scWeatherRoot);

        // size the scroll view to the template's width plus padding on both sides
        final View v = scWeatherRoot.findViewById(R.id.llWidthTemplate);
        // The template's width is known only after layout. With a 300 px template and 15 dip at
        // density 2 (30 px), the scroll view is set to 300 + 2 × 30 = 360 px.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                int padding = DensityUtil.dip2px(getContext(), 15f);
                scWeatherRoot.getLayoutParams().width = v.getWidth() + 2 * padding;
                scWeatherRoot.requestLayout();
                scWeatherRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        mTvTodayDate = (TextView) findViewById(R.id.tvTodayDate);
        mIvTodayWeather = (ImageView) findViewById(R.id.ivTodayWeather);
        mTvTodayWeatherDesc = (TextView) findViewById(R.id.tvTodayWeatherDesc);
        mTvTodayTemperatureDiv = (TextView) findViewById(R.id.tvTodayTemperatureDiv);
        mLlvForecast = (LinearListView) findViewById(R.id.llvForecast);
        mTvUpdateTime = (TextView) findViewById(R.id.tvUpdateTime);
        mIbtnWeatherFresh = (ImageButton) findViewById(R.id.ibtnWeatherFresh);
        // Drawing cache is turned off on the button that carries the rotate animation.
        mIbtnWeatherFresh.setDrawingCacheEnabled(false);
        mIbtnWeatherFresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleWeatherBtnClick();
            }
        });
    }

    protected void handleWeatherBtnClick() {
        if (mFreshBtnClickLisn != null) {
            // True means the listener started a refresh, so the icon spins until the broadcast
            // arrives; false leaves the icon still.
            boolean result = mFreshBtnClickLisn.onWeatherFreshBtnClick();
            if (result) {
                switchWeatherFreshBtnRotateAnimation(true);
            }
        }
    }

    private void handleWeatherReceive(Intent intent) {
        // A missing extra counts as a failure, which keeps the old data on screen; the spin stops
        // in either case.
        boolean success = intent.getBooleanExtra(YahooWeatherAlarmer.INTENT_EXTRA_BOOLEAN_SUCCESS, false);
        if (success) {
            invalidateToday();
            invalidateForecast();
            invalidateUpdateTime();
        }
        switchWeatherFreshBtnRotateAnimation(false);
    }

    private void invalidateToday() {
        // Any exception from the cache or the formatting is printed and leaves the today views as
        // they were.
        try {
            YahooWeather firstWeather =
                    YahooWeatherPrefs.getInstance(getContext()).getFirstDayWeather();
            // An invalid cached entry leaves the today views unchanged rather than blanking them.
            if (firstWeather.isValid()) {
                Date date = new Date(firstWeather.getDateMillis());
                // Date.getDay gives the weekday with Sunday as 0, and getMonth is zero-based, so
                // month index 2 is shown as "3".
                mTvTodayDate.setText(getContext().getString(
                                                            R.string.fmt_weather_date,
                                                            getContext()
                                                                    .getString(WeatherUtil
                                                                            .getWeekdayTextRid(date
                                                                                    .getDay())),
                                                            String.valueOf(date.getMonth() + 1),
                                                            String.valueOf(date.getDate())));
                mIvTodayWeather.setImageResource(WeatherUtil.getWeatherBigIconByCode(firstWeather
                        .getCode()));
                mTvTodayWeatherDesc.setText(WeatherUtil.getWeatherDescRidByCode(firstWeather
                        .getCode()));
                // For example, a low of 12 and a high of 20 are shown as "12° ~ 20°".
                mTvTodayTemperatureDiv.setText(firstWeather.getLow() + "\u00b0 ~ " + firstWeather.getHigh() + "\u00b0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void invalidateForecast() {
        // The old rows are removed first, so an empty cache leaves the forecast blank instead of
        // showing stale days.
        if (mLlvForecast.getChildCount() > 0) {
            mLlvForecast.removeAllViews();
        }

        List<YahooWeather> weathers =
                YahooWeatherPrefs.getInstance(getContext()).getOtherDaysWeather();
        if (!CollectionUtil.isEmpty(weathers)) {
            // A new adapter is built on each refresh from the cached list of the other days.
            WeatherAdapter adapter = new WeatherAdapter(getLayoutInflater());
            adapter.setData(weathers);
            mLlvForecast.setAdapter(adapter);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void invalidateUpdateTime() {
        try {
            // The text is cleared first, so an update time of 0, meaning none recorded, leaves the
            // field blank.
            mTvUpdateTime.setText("");
            long updateMillis = YahooWeatherPrefs.getInstance(getContext()).getUpdateTime();
            if (updateMillis != 0) {
                // The date pattern comes from a string resource and is applied in the default
                // locale.
                SimpleDateFormat sdf = new SimpleDateFormat(getContext().getString(R.string.fmt_weather_update_time));
                mTvUpdateTime.setText(sdf.format(new Date(updateMillis)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            mTvUpdateTime.setText("");
        }
    }

    private void switchWeatherFreshBtnRotateAnimation(boolean on) {
        if (on) {
            // One full turn around the button's own centre per second, repeated until the
            // animation is cleared.
            RotateAnimation anim =
                    new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.RESTART);
            anim.setDuration(1000);
            mIbtnWeatherFresh.startAnimation(anim);
        } else {
             Animation anim = mIbtnWeatherFresh.getAnimation();
             // Clears only an animation that has started, so stopping when nothing spins does
             // nothing.
             if (anim != null && anim.hasStarted()) {
                 mIbtnWeatherFresh.clearAnimation();
             }
        }
    }

    public void setOnWeatherFreshBtnClickListener(OnWeatherFreshBtnClickListener lisn) {
        mFreshBtnClickLisn = lisn;
    }

    public static interface OnWeatherFreshBtnClickListener {
        /**
         * Returns whether a refresh was started, which decides whether the icon begins spinning.
         */
        boolean onWeatherFreshBtnClick();
    }
}
