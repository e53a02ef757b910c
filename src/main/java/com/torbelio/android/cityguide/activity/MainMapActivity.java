/*
 * Shows a city map filled with points of interest, taken either from the database for one category
 * or from a list passed in the launching intent, and reacts to taps, location fixes and compass
 * changes. Creation reads the intent extras, wires the title and content views, then picks a map
 * controller and prepares it asynchronously. Most user actions are ignored until the preparation
 * callback sets the prepared flag. Between onStart and onStop the orientation sensor and the
 * location manager feed bearing and position into the controller. Tapping a marker fills a bottom
 * info bar whose views carry the POI id and coordinates as tags, which its two buttons read back.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.db.domain.Poi;
import com.torbelio.android.cityguide.db.domain.PoiCategory;
import com.torbelio.android.cityguide.map.CityGuideMapController;
import com.torbelio.android.cityguide.map.GoogleMapController;
import com.torbelio.android.cityguide.map.OsmMapController;
import com.torbelio.android.cityguide.map.QyerLocationManager;
import com.torbelio.android.cityguide.popwindow.MapPoiCategoryWindow;
import com.torbelio.android.cityguide.view.tipview.DownloadOfflineMapTipView;
import com.torbelio.android.cityguide.view.tipview.TipView;
import com.torbelio.lib.asyncimage.AsyncImageView;
import com.torbelio.lib.util.CollectionUtil;
import com.torbelio.lib.util.DeviceUtil;
import com.torbelio.lib.view.RatingView;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * MainMapActivity
 * 地图<br/>
 * 地图的一切操作都在/map包下面,本包只负责调用map包下面的类,作相应控制
 */
public class MainMapActivity extends BaseFragmentActivity implements
		QyerLocationManager.QyerLocationListener, SensorEventListener {

	/**
	 * Intent extra keys. An empty title falls back to a default string, and a non-empty subtitle
	 * also selects the two-line title bar layout.
	 */
	private static final String		EXTRA_STRING_TITLE					= "title";
	private static final String		EXTRA_STRING_TITLE_SUB				= "subTitle";

	/** 普通模式:以某种分类显示 ; poiInfoClick 表示是否响应点击infowindow */
	private static final String		EXTRA_INTEGER_MODE					= "poiMode";
	/**
	 * Category to load in category mode; it reads as -1 when the extra is absent.
	 */
	private static final String		EXTRA_INTEGER_CATEGORY_ID			= "poiCategoryId";
	/**
	 * When the extra is false, taps on the info bar's detail button or on a marker's info window
	 * do nothing.
	 */
	private static final String		EXTRA_BOOLEAN_RESP_POIINFO_CLICK	= "respPoiInfoClick";
	private static final String		EXTRA_LIST_POIS						= "pois";
	/**
	 * Value for category mode; initData falls back to pois mode when the mode extra is missing.
	 */
	private static final int		EXTRA_INTEGER_MODE_VAL_CATEGORY		= 0;
	/** 不定模式:地图上显示自定义POI */
	private static final int		EXTRA_INTEGER_MODE_VAL_POIS			= 1;

	/**
	 * Copied from the intent in initData and checked by onPoiInfoClick.
	 */
	private boolean					mRespPoiInfoClick;
	/**
	 * Obtained in initData and used only to register and unregister for orientation updates.
	 */
	private SensorManager			mSensorManger;
	/** 当前方位 */
	private float					mCurrentBearing;

	/** 地图显示模式:0-poiCategory模式; 1-pois模式 */
	private int						mMode;
	/**
	 * Starts at -1 and is overwritten in initData. The title bar filter button is wired only when
	 * this equals the all category, and picking a category from the window updates it.
	 */
	private int						mCurrentPoiCategory					= -1;
	/**
	 * Last location handed in. It may be null when the location manager has no fix yet.
	 */
	private Location				mMyLocation;
	/**
	 * Set once by the async prepare callback and never cleared; it gates sensor, location and
	 * click handling.
	 */
	private boolean					mMapPrepared;

	/**
	 * Bound only when neither the downloaded nor the downloading offline map path exists; null
	 * means no download tip is shown.
	 */
	private DownloadOfflineMapTipView mDomtv;

	/**
	 * Either an offline controller or an online one, chosen in getMapControllerByAppConfig.
	 */
	private CityGuideMapController	mMapController;

	// 头部
	private View					mTitleBar;
	/**
	 * Right title bar button for picking a category. It stays hidden until the map is prepared,
	 * and only in all-category mode is it shown.
	 */
	private ImageButton				mBtnShowPoiType;
	// 内容
	/** 用户当前位置 */
	private ImageButton				ibtnMyLocation;
	private Button					btnReset;
	/**
	 * Hidden by taps on empty map space, reset, category change and the locate button; shown by
	 * showPoiInfoBar.
	 */
	private LinearLayout			mLlPoiInfoBar;										// 点击mark是显示
	private AsyncImageView			mAivPoiIcon;
	private TextView				mTvPoiChineseName;
	private TextView				mTvCategoryDesc;
	private RatingView				mRvRemarkGrade;
	/**
	 * Its tag holds the POI id as a String, read back on click.
	 */
	private RelativeLayout			mRlBtnPoiInfoDiv;
	/**
	 * Its tag holds a double array of latitude then longitude.
	 */
	private RelativeLayout			mRlBtnPoiPath;
	/**
	 * Made visible by onAsyncPre and hidden again once preparation finishes.
	 */
	private ProgressBar				mPbLoading;

	/**
	 * Created lazily on first open and reused afterwards.
	 */
	private MapPoiCategoryWindow	mPoiTypeWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar layout is chosen before any view lookup, because later finders depend on
		// it.
		setContentViewBySubTitle(R.layout.act_main_map);
		// initData must run before the title view, since isPoiCategoryAll reads
		// mCurrentPoiCategory. Content views must exist before preparation, because the prepare
		// callbacks touch the progress bar and buttons.
		initData();
		initTitleView();
		initContentView();
		prepareCityGuideMapView();

	}

	/**
	 * Uses a two-line title bar when the intent carries a non-empty subtitle, and a single-line
	 * one otherwise.
	 */
	private void setContentViewBySubTitle(int rid) {
		if (isSubTitleEmpty()) {
			setContentViewBackTextIbtnTitleBar(rid);
		} else {
			setContentViewBackTextLine2IbtnTitleBar(rid);
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Events arrive at the normal rate but are ignored until the map is prepared.
		mSensorManger.registerListener(this, mSensorManger.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_NORMAL);
		QyerLocationManager.getInstance(this).registerListener(this);
		// Pushes the manager's current location at once so the map need not wait for the first
		// update; the value may be null.
		onLocationChanged(QyerLocationManager.getInstance(this).getCurrentLocation()); // 第一次启动主动setOnmylocationChanged()
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Both listeners are removed so no updates arrive while the activity is stopped.
		mSensorManger.unregisterListener(this);
		QyerLocationManager.getInstance(this).unRegisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (isMapPrepared() && (event.sensor.getType() == Sensor.TYPE_ORIENTATION)) {
			// values[0] of the orientation sensor is the azimuth in degrees.
			float newBearing = event.values[0];
			// Only changes of at least 5 degrees redraw. With a stored 90, a new 93 is skipped
			// while 96 is applied and stored. The stored value only moves on redraw, so slow drift
			// builds up until it reaches 5. A wrap from 359 to 2 counts as a difference of 357.
			if (Math.abs(mCurrentBearing - newBearing) >= 5) { // 旋转角度误差至少为5.0
				mMapController.invalidateBearing(newBearing);
				mCurrentBearing = newBearing;
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Reference comparison, so a new Location object with the same coordinates still counts as
		// a change, and a null is stored too.
		if (mMyLocation != location) {
			mMyLocation = location;
			// Before preparation the location is only stored; onAsyncPreparedMapView applies it
			// afterwards.
			if (isMapPrepared()) {
				mMapController.invalidateLocation(location);
			}
		}
	}


	/**
	 * initData: 初始化数据<br/>
	 */
	private void initData() {
		// A missing mode extra means pois mode, and a missing response flag means true.
		mMode = getIntent().getIntExtra(EXTRA_INTEGER_MODE, EXTRA_INTEGER_MODE_VAL_POIS);
		mCurrentPoiCategory = getIntent().getIntExtra(EXTRA_INTEGER_CATEGORY_ID, -1);
		mRespPoiInfoClick = getIntent().getBooleanExtra(EXTRA_BOOLEAN_RESP_POIINFO_CLICK, true);

		mSensorManger = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * initTitleView: 初始化头部<br/>
	 */
	private void initTitleView() {
		mTitleBar = getTitleBarView();

		ImageButton ibtn = (ImageButton) getTitleBarLeftView();
		ibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String title = getIntent().getStringExtra(EXTRA_STRING_TITLE);
		// A subtitle is shown only when a title is also given. Without a title, the default city
		// map string is used.
		if (TextUtils.isEmpty(title)) {
			getTitleBarMidTextView().setText(R.string.city_map);
		} else {
			getTitleBarMidTextView().setText(title);
			if (!isSubTitleEmpty()) {
				getTitleBarMidTextViewLine2().setText(getSubTitle());
			}
		}

		mBtnShowPoiType = (ImageButton) this.getTitleBarRightView();
		// Only in all-category mode does the button get a click handler and the all icon; in other
		// modes it has no listener.
		if (isPoiCategoryAll()) {
			mBtnShowPoiType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPoiCategoryBtnClick();
				}
			});
			updateTitlebarPoiCategoryBtn(PoiCategory.CATEGORY_ALL);
		}
		// Always hidden here; onAsyncPreparedMapView reveals it in all-category mode.
		mBtnShowPoiType.setVisibility(View.INVISIBLE);
	}

	/**
	 * initContentView: 初始化内容<br/>
	 */
	private void initContentView() {
		mPbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		initFunctionBtn();
		initPoiInfoBar();
		initDownloadOfflineMapTipView();
	}

	/**
	 * When either file exists, mDomtv stays null. That later decides whether a lone POI is
	 * selected automatically.
	 */
	private void initDownloadOfflineMapTipView() {
		// 离线地图已下载或正在下载时不显示提示
		if (!new File(MainMoreActivity.DOWNLOADED_PATH).exists() && !new File(MainMoreActivity.DOWNLOADING_PATH).exists()) {
			mDomtv = (DownloadOfflineMapTipView) findViewById(R.id.domv);
			mDomtv.setOnTipViewClickListener(new TipView.OnTipViewClickListener() {
				@Override
				public void onTipViewClick(TipView tv) {
					onDownloadMapTipViewClick(tv);
				}
			});
		}
	}

	private void initFunctionBtn() {
		ibtnMyLocation = (ImageButton) findViewById(R.id.ibtnMyLocation);
		ibtnMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMyLocationClick();
			}
		});

		btnReset = (Button) findViewById(R.id.btnResetMap);
		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRestMapBtnClick();
			}
		});
	}

	private void initPoiInfoBar() {
		mLlPoiInfoBar = (LinearLayout) findViewById(R.id.llPoiInfoBar);
		mAivPoiIcon = (AsyncImageView) mLlPoiInfoBar.findViewById(R.id.ivPoiIcon);
		mRlBtnPoiInfoDiv = (RelativeLayout) mLlPoiInfoBar.findViewById(R.id.rlBtnPoiInfoDiv);
		mRlBtnPoiInfoDiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the id tag set by showPoiInfoBar.
				onPoiInfoClick((String) v.getTag());
			}
		});
		mTvPoiChineseName = (TextView) mLlPoiInfoBar.findViewById(R.id.tvPoiChineseName);
		mTvCategoryDesc = (TextView) mLlPoiInfoBar.findViewById(R.id.tvCategoryDesc);
		mRvRemarkGrade = (RatingView) mLlPoiInfoBar.findViewById(R.id.rvPoiRemarkGrade);
		mRlBtnPoiPath = (RelativeLayout) mLlPoiInfoBar.findViewById(R.id.rlBtnPoiPath);
		mRlBtnPoiPath.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the coordinate tag and asks for confirmation before leaving for an
				// external map.
				showGoogleMapTipDialog((double[]) v.getTag());
			}
		});
	}

	private CityGuideMapController getMapControllerByAppConfig() {
		//网络图或无网离线图
		CityGuideMapController controller;
		// The offline setting yields an offline controller built with false. Otherwise an online
		// controller is tried, and an offline one built with true replaces it when isEnable
		// reports false.
		if (getAppConfigPrefs().isUseOffineMap()) {
			controller = new OsmMapController(this, false);
		} else {
			GoogleMapController googleController = new GoogleMapController(this);
			controller = googleController;
			if (!googleController.isEnable()) {
				controller = new OsmMapController(this, true);
			}
		}
		return controller;
	}

	private void prepareCityGuideMapView() {
		FrameLayout flContainer = (FrameLayout) findViewById(R.id.flMapContainer);
		mMapController = getMapControllerByAppConfig();
		// For an offline controller, the container's first child is replaced by the controller's
		// own view. Index 0 keeps it drawn beneath the overlay buttons.
		if (mMapController instanceof OsmMapController) {
			flContainer.removeViewAt(0);
			flContainer.addView(mMapController.getMapView(), 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
		mMapController.asyncPrepare(new CityGuideMapController.AsyncPreparedListener() {
			@Override
			public void onAsyncPre() {
				mPbLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAsyncPrepared() {
				// Skips setup when the activity is already finishing by the time preparation
				// completes.
				if (!isFinishing()) {
					// The flag is set before onAsyncPreparedMapView so the automatic POI click
					// inside it passes the isMapPrepared check.
					setMapPrepared();
					onAsyncPreparedMapView();
				}
			}
		});
		mMapController.setOnMapClickListener(new CityGuideMapController.OnMapClickListener() {
			@Override
			public void onMapSpaceClick() {
				if (isMapPrepared()) {
					hidePoiInfoBar();
				}
			}

			@Override
			public void onMapPoiClick(Poi poi) {
				onMapPoiClickListener(poi);
			}

			@Override
			public void onMapPoiInfoWindowClick(Poi poi) {
				// Goes through the same id route as the info bar button, so the launch flag
				// applies here too.
				onPoiInfoClick(String.valueOf(poi.getId()));
			}

		});
	}

	/**
	 * onAsyncPreparedMapView: 异步化准备完成后调用的方法<br/>
	 */
	private void onAsyncPreparedMapView() {
		if (isPoiCategoryAll()) {
			mBtnShowPoiType.setVisibility(View.VISIBLE);
		}
		if (mPbLoading.getVisibility() == View.VISIBLE) {
			mPbLoading.setVisibility(View.INVISIBLE);
		}
		btnReset.setVisibility(View.VISIBLE);
		ibtnMyLocation.setVisibility(View.VISIBLE);
		// In pois mode the list comes from the intent; otherwise it is loaded from the database
		// for the current category.
		List<Poi> pois = getExtraPoisByMode();
		mMapController.setPois(pois);
		// Applies a location that arrived before preparation finished.
		if (mMyLocation != null) {
			mMapController.invalidateLocation(mMyLocation);
		}

		// 是否直接显示poiInfoBar
		mMapController.resetMap(false);
		// With no download tip and exactly one POI with a usable location, that marker is
		// selected. If the controller reports it could not click, the info bar is filled directly.
		// When the tip exists, it is shown instead and nothing is selected.
		if (mDomtv == null) {
			if (pois != null && pois.size() == 1 && pois.get(0).isLocationUseful()) {
				boolean result = mMapController.performPoiClick(0);
				if (!result) {
					onMapPoiClickListener(pois.get(0));
				}
			}
		} else {
			mDomtv.show();
		}
	}

	/**
	 * onMapPoiClickListener: 在地图上单击poi时,显示poi信息条<br/>
	 * 
	 * @param poi
	 */
	private void onMapPoiClickListener(Poi poi) {
		if (!isMapPrepared()) {
			return;
		}
		// The download tip and the info bar are not shown together; showing a POI hides the tip.
		if (mDomtv != null) {
			mDomtv.hide();
		}
		// 显示一点pio 信息 条
		showPoiInfoBar(poi);
	}

	/**
	 * onPoiInfoClick: 点击PoiInfo条的IbtnInfo点击事件<br/>
	 * 
	 * @param poiId
	 */
	private void onPoiInfoClick(String poiId) {
		// Opening details needs both a prepared map and the launch flag.
		if (!isMapPrepared() || !mRespPoiInfoClick) {
			return;
		}
		PoiDetailActivity.startActivity(this, poiId, true);
	}

	/**
	 * getExtraPoisByMode: 根据不同的EXTRA_INTEGER_MODE初始化POIS数据<br/>
	 */
	private List<Poi> getExtraPoisByMode() {
		// Unchecked cast of the serializable extra; in pois mode a missing extra yields null,
		// which is passed on as is.
		return isPoisMode() ? (List<Poi>) getIntent().getSerializableExtra(EXTRA_LIST_POIS) : getPoiDestsByCategoryFromDB(mCurrentPoiCategory);
	}

	/**
	 * 下载离线地图TipView的点击事件
	 * 
	 * @param tv
	 */
	public void onDownloadMapTipViewClick(TipView tv) {
		// Without network only a toast appears. On mobile data the user confirms first. Otherwise
		// the download screen opens and the tip hides, and both connected paths record the same
		// event.
		if (DeviceUtil.isNetworkDisable(this)) {
			showToast(R.string.toast_internet_check);
		} else {
			if (DeviceUtil.isMobileNetWork(this)) {
				showMobileNetworkTip();
			} else { // 跳转去下载
				MainMoreActivity.startActivityAndDownload(this);
				tv.hide();
			}
			onUmengEvent("DropdownClickDownload");
		}
	}

	/**
	 * onPoiCategoryBtnClick: 点击类别时的点击事件
	 */
	private void onPoiCategoryBtnClick() {
		if (!isMapPrepared()) {
			return;
		}
		showPoiCategoryWindow();
	}

	private void showPoiCategoryWindow() {
		if (mPoiTypeWindow == null) {
			mPoiTypeWindow = new MapPoiCategoryWindow(this);
			mPoiTypeWindow.setOnPoiCategoryItemClickListener(new MapPoiCategoryWindow.OnPoiCategoryItemClickListener() {
				@Override
				public void onPoiCategoryItemClick(MapPoiCategoryWindow window, int poiCategory) {
					onMapPoiCategoryItemClick(window, poiCategory);
				}
			});
		}
		// The drop-down is anchored to the title bar and offset right by the bar's full width.
		mPoiTypeWindow.showAsDropDown(mTitleBar, mTitleBar.getWidth(), 0);
	}

	/**
	 * 根据点击相应的类别
	 * 
	 * @param window
	 * @param poiCategory
	 */
	private void onMapPoiCategoryItemClick(MapPoiCategoryWindow window, int poiCategory) {
		window.dismiss();
		// Picking the current category only dismisses the window. A new one updates the icon,
		// hides the bar, reloads the POIs and then stores the category.
		if (mCurrentPoiCategory != poiCategory) {
			// 不是当前类别
			updateTitlebarPoiCategoryBtn(poiCategory);
			hidePoiInfoBar();
			mMapController.invalidatePois(getPoiDestsByCategoryFromDB(poiCategory));
			mCurrentPoiCategory = poiCategory;
		}
	}

	/**
	 * updateTitlebarPoiCategoryBtn: 根据不同的poitype来改变titlebar右边poi类型button的图标显示
	 * 
	 * @param poiType
	 *            景点/美食/购物/...
	 */
	public void updateTitlebarPoiCategoryBtn(int poiType) {
		// Any value other than the five named categories, including all, gets the all icon.
		if (poiType == PoiCategory.CATEGORY_VIEWSPOT) { // 景点
			mBtnShowPoiType.setImageResource(R.drawable.ic2_poi_viewspot_filter);
		} else if (poiType == PoiCategory.CATEGORY_EATERY) { // 美食
			mBtnShowPoiType.setImageResource(R.drawable.ic2_poi_eatery_filter);
		} else if (poiType == PoiCategory.CATEGORY_SHOPPING) { // 购物
			mBtnShowPoiType.setImageResource(R.drawable.ic2_poi_shopping_filter);
		} else if (poiType == PoiCategory.CATEGORY_EXPERIENCE) { // 活动
			mBtnShowPoiType.setImageResource(R.drawable.ic2_poi_experience_filter);
		} else if (poiType == PoiCategory.CATEGORY_TRAFFIC) { // 交通
			mBtnShowPoiType.setImageResource(R.drawable.ic2_poi_traffic_filter);
		} else { // 全部
			mBtnShowPoiType.setImageResource(R.drawable.ic2_poi_all_filter);
		}
	}

	/**
	 * onMyLocationClick: 当前定位按钮点击事件, <title>移动地图到当前定位点</title><br/>
	 */
	private void onMyLocationClick() {
		if (!isMapPrepared()) {
			return;
		}
		// With no fix yet, the settings dialog is offered if both GPS and network providers are
		// off; otherwise the user is asked to wait.
		if (mMyLocation == null) {
			QyerLocationManager qyerLocationMgr = QyerLocationManager.getInstance(this);
			if (!qyerLocationMgr.isGpsEnabled() && !qyerLocationMgr.isNetWorkEnabled()) {
				showLocationSettingDialog();
			} else {
				showToast(R.string.waiting_for_location);
			}
		} else {
			// The map animates only when the location lies inside the map's area; outside it, a
			// toast says so.
			if (mMapController.isInMapArea(mMyLocation.getLatitude(), mMyLocation.getLongitude())) {
				hidePoiInfoBar();
				mMapController.animateToMyLocation();
			} else {
				showToast(R.string.map_location_without_cityarea);
			}
		}
	}

	private void onRestMapBtnClick() {
		if (!isMapPrepared()) {
			return;
		}
		hidePoiInfoBar();
		// Passes true, whereas the preparation step calls resetMap with false.
		mMapController.resetMap(true);
	}

	/**
	 * showGoogleMapTipDialog: 弹出提示是否跳转GoogleMap的对话框<br/>
	 * 
	 * @param coordinate
	 */
	private void showGoogleMapTipDialog(final double[] coordinate) {
		// Reads the field directly, which holds the same value as isMapPrepared.
		if (!mMapPrepared) {
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(R.string.dialog_title);
		dialog.setMessage(getString(R.string.dialog_title_jump_to_google_map));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When checkGoogleMap passes, the maps app is opened directly; otherwise the same
				// query opens in a browser.
				if (DeviceUtil.checkGoogleMap(MainMapActivity.this)) {
					startGoogleMapApp(coordinate);
				} else {
					startGoogleMapWeb(coordinate);
				}
			}
		});
		dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * showLocationSettingDialog: 弹出设置定位的对话框<br/>
	 * 
	 * @return 显示的对话框
	 */
	private Dialog showLocationSettingDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(R.string.map_dialog_title);
		dialog.setMessage(getString(R.string.map_open_location));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// Opens the system location source settings in a new task, with request code 0.
				intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, 0);
			}
		});
		dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * Every field and tag is overwritten on each call, so the bar always describes the last POI
	 * passed in.
	 */
	protected void showPoiInfoBar(Poi poi) {
		// 显示Poi的信息
		mAivPoiIcon.setCacheAsyncImage(poi.getPic320_180(), R.drawable.ic2_poi_icon_def_item);
		mTvPoiChineseName.setText(poi.getFiltedName());
		mTvCategoryDesc.setText(poi.getTagText());
		mRvRemarkGrade.setRating(poi.getRemarkGrade());
		// Latitude first, then longitude, the order the map query strings use.
		mRlBtnPoiPath.setTag(new double[] { poi.getLat(), poi.getLng() });
		mRlBtnPoiInfoDiv.setTag(String.valueOf(poi.getId()));
		if (mLlPoiInfoBar.getVisibility() != View.VISIBLE) {
			mLlPoiInfoBar.setVisibility(View.VISIBLE);
		}
	}

	private void hidePoiInfoBar() {
		if (mLlPoiInfoBar.getVisibility() == View.VISIBLE) {
			// INVISIBLE rather than GONE keeps the bar's layout space.
			mLlPoiInfoBar.setVisibility(View.INVISIBLE);
		}
	}

	private void showMobileNetworkTip() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(R.string.download_dialog_3g_title);
		// Confirming opens the download screen and hides the tip; cancel sits on the neutral
		// button.
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainMoreActivity.startActivityAndDownload(MainMapActivity.this);
				dialog.dismiss();
				mDomtv.hide();
			}
		});
		dialog.setButton(Dialog.BUTTON_NEUTRAL, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 根据POI_TYPE从数据库里获取数据
	 * 
	 * @param poiCateogry
	 *            poi类别
	 * @return
	 */
	private List<Poi> getPoiDestsByCategoryFromDB(int poiCateogry) {
		// Each of the five named categories is loaded by category, keeping only POIs with usable
		// locations. Any other value, including all or -1, loads every POI with a usable location.
		return (poiCateogry == PoiCategory.CATEGORY_VIEWSPOT) ? getCityGuideBusiness().getPoisByCategoryLocUseful(PoiCategory.CATEGORY_VIEWSPOT, null)		/* 景点 */
				: (poiCateogry == PoiCategory.CATEGORY_EATERY) ? getCityGuideBusiness().getPoisByCategoryLocUseful(PoiCategory.CATEGORY_EATERY, null)		/* 美食 */
						: (poiCateogry == PoiCategory.CATEGORY_SHOPPING) ? getCityGuideBusiness().getPoisByCategoryLocUseful(PoiCategory.CATEGORY_SHOPPING,
								null) /* 购物 */
								: (poiCateogry == PoiCategory.CATEGORY_EXPERIENCE) ? getCityGuideBusiness().getPoisByCategoryLocUseful(PoiCategory.CATEGORY_EXPERIENCE, null) /* 活动 */
										: (poiCateogry == PoiCategory.CATEGORY_TRAFFIC) ? getCityGuideBusiness().getPoisByCategoryLocUseful(PoiCategory.CATEGORY_TRAFFIC,
												null) /* 交通 */
												: getCityGuideBusiness().getAllPoisLocUseful(null); /* 全部分类 */
	}

	/**
	 * startGoogleMapApp: 启动googlemap<br/>
	 * 
	 * @param coordinate
	 *            经纬度
	 */
	private void startGoogleMapApp(double[] coordinate) {
		// The query is built by concatenating the doubles, so a coordinate of 31.2 and 121.5 gives
		// q=31.2,121.5.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=" + coordinate[0] + "," + coordinate[1]));
		intent.addFlags(0);
		// Targets the maps app's activity by explicit package and class name. It is reached only
		// after checkGoogleMap passes.
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		startActivity(intent);
	}

	/**
	 * startGoogleMapWeb: 跳转到web上的GoogleMap<br/>
	 * 
	 * @param coordinate
	 *            经纬度
	 */
	private void startGoogleMapWeb(double[] coordinate) {
		// Same query with no target class, so the system picks any handler for the link.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=" + coordinate[0] + "," + coordinate[1]));
		startActivity(intent);
	}

	/**
	 * 是否处于所有分类
	 * 
	 * @return
	 */
	public boolean isPoiCategoryAll() {
		return mCurrentPoiCategory == PoiCategory.CATEGORY_ALL;
	}

	public void setMapPrepared() {
		mMapPrepared = true;
	}

	public boolean isMapPrepared() {
		return mMapPrepared;
	}

	/**
	 * isPoisMode: 判断是否是非按照分类显示pois的模式<br/>
	 * 
	 * @return
	 */
	public boolean isPoisMode() {
		// Any other mode value, such as 0, means category mode.
		return mMode == EXTRA_INTEGER_MODE_VAL_POIS;
	}

	/**
	 * isSubTitleEmpty: 副标题是否为空<br/>
	 * 
	 * @return boolean 副标题为空时返回true
	 */
	private boolean isSubTitleEmpty() {
		// Both a null and an empty subtitle count as empty.
		return TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_STRING_TITLE_SUB));
	}

	private String getSubTitle() {
		return getIntent().getStringExtra(EXTRA_STRING_TITLE_SUB);
	}


	/**
	 * startPoisByCategoryActivity: 根据某分类的所有poi进入地图<br/>
	 * 
	 * @param activity
	 */
	public static void startPoisByCategoryActivity(Activity activity, String title, int poiCategoryId) {
		// Passes a null subtitle, so the single-line title bar is used.
		startPoisByCategoryActivity(activity, title, null, poiCategoryId);
	}

	public static void startPoisByCategoryActivity(Activity activity, String title, String subTitle, int poiCategoryId) {
		Intent intent = new Intent();
		intent.setClass(activity, MainMapActivity.class);
		intent.putExtra(EXTRA_STRING_TITLE, title);
		intent.putExtra(EXTRA_STRING_TITLE_SUB, subTitle);
		intent.putExtra(EXTRA_INTEGER_MODE, EXTRA_INTEGER_MODE_VAL_CATEGORY);
		intent.putExtra(EXTRA_INTEGER_CATEGORY_ID, poiCategoryId);
		// In category mode, info window taps are always enabled.
		intent.putExtra(EXTRA_BOOLEAN_RESP_POIINFO_CLICK, true);
		activity.startActivity(intent);
	}

	/**
	 * startCustomerPoisActivity: 自定义地图上的pois,进入地图。
	 * 
	 * @param activity
	 * @param infoWindowClick
	 * @param pois
	 */
	public static void startCustomerPoisActivity(Activity activity, String title, boolean infoWindowClick, List<? extends Poi> pois) {
		startCustomerPoisActivity(activity, title, null, infoWindowClick, pois);
	}

	public static void startCustomerPoisActivity(Activity activity, String title, String subTitle, boolean infoWindowClick, List<? extends Poi> pois) {
		// A list that CollectionUtil reports as empty starts nothing.
		if (CollectionUtil.isEmpty(pois)) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(activity, MainMapActivity.class);
		intent.putExtra(EXTRA_STRING_TITLE, title);
		intent.putExtra(EXTRA_STRING_TITLE_SUB, subTitle);
		intent.putExtra(EXTRA_INTEGER_MODE, EXTRA_INTEGER_MODE_VAL_POIS);
		// The cast to Serializable means the list's runtime class must be serializable;
		// getExtraPoisByMode reads it back.
		intent.putExtra(EXTRA_LIST_POIS, (Serializable) pois);
		intent.putExtra(EXTRA_BOOLEAN_RESP_POIINFO_CLICK, infoWindowClick);
		activity.startActivity(intent);
	}
}
