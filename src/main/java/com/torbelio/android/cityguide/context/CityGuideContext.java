/*
 * Application subclass that runs a fixed chain of setup steps when the process starts, then owns
 * one CityGuideBusiness and one UserBusiness that the rest of the app gets through the getters.
 * Order matters: the overridable config hook runs first so later steps read its values from
 * CityGuideConfig, the SQLCipher native libraries load before any database object exists, and the
 * business objects, which create the DAOs, are built last.
 */
package com.torbelio.android.cityguide.context;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.business.CityGuideBusiness;
import com.torbelio.android.cityguide.business.UserBusiness;
import com.torbelio.android.cityguide.receiver.CityAlarmer;
import com.torbelio.lib.asyncimage.AsyncImageView;
import com.torbelio.lib.util.EnvironmentUtil;
import com.torbelio.lib.util.LogManager;

import net.sqlcipher.database.SQLiteDatabase;

public class CityGuideContext extends Application {

    private CityGuideBusiness mCityGuideBusiness;
    private UserBusiness mUserBusiness;

    @Override
    public void onCreate() {
        super.onCreate();
        onInitCityGuideConfig();
        initSqlite();
        initLogManager();
        initEnvironment();
        initCityArea();
        initChannel();
        initBusiness();
    }

    /**
     * 创建一次，自定义config加载
     */
    public void onInitCityGuideConfig() {
    }

    /**
     * 初始化Sqlite
     */
    private void initSqlite() {
        // Must run before any SQLCipher database is opened, which is why it comes before
        // initBusiness.
        SQLiteDatabase.loadLibs(this);
    }

    /**
     * LogManager配置
     */
    private void initLogManager() {
        LogManager.setMainTag(CityGuideConfig.TAG);
        // Logging is switched off here for every build.
        LogManager.setSwitch(false);
    }

    /**
     * 总的SD卡目录配置
     */
    private void initEnvironment() {
        EnvironmentUtil.setAppHomeDir(CityGuideConfig.HOME_DIR);
        // The picture directory is derived from the home directory, so setAppHomeDir has to run
        // first.
        AsyncImageView.setSdcardImageDir(EnvironmentUtil.getAppPicDir());
    }

    /**
     * 地图显示区域配置
     */
    private void initCityArea() {
        // Arguments go in the order north, east, south, west, taken from whatever values
        // onInitCityGuideConfig left in CityGuideConfig, which are zero by default.
        CityAlarmer.setCityAreaByBoundingBoxE6(CityGuideConfig.CITY_AREA_LAT_NORTH, CityGuideConfig.CITY_AREA_LNG_EAST,
                CityGuideConfig.CITY_AREA_LAT_SOUTH, CityGuideConfig.CITY_AREA_LNG_WEST);
    }

    private void initChannel() {
        ApplicationInfo ai;
        try {
            ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            // If the meta-data has no such entry, channel is null, equalsIgnoreCase returns false
            // for every item, and the module stays enabled.
            String channel = ai.metaData.getString("UMENG_CHANNEL");
            String[] recommendModelDisableChannels = getResources().getStringArray(R.array.recommend_model_disable_channels);
            for (int i=0; i<recommendModelDisableChannels.length; i++) {
                if (recommendModelDisableChannels[i].equalsIgnoreCase(channel)) {
                    CityGuideConfig.QYER_RECOMMEND_MODULE_ENABLED = false;
                    // One matching channel is enough, so the loop stops at the first match.
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the stack trace is printed and the recommend flag keeps
            // its default.
            e.printStackTrace();
        }
    }

    private void initBusiness() {
        mCityGuideBusiness = new CityGuideBusiness(this);
        mUserBusiness = new UserBusiness(this);
    }

    public CityGuideBusiness getCityGuideBusiness() {
        // Stays null until onCreate has run initBusiness.
        return mCityGuideBusiness;
    }

    public UserBusiness getUserBusiness() {
        return mUserBusiness;
    }

}
