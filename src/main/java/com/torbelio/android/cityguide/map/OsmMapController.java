/*
 * Shows points of interest on an osmdroid map held in an inflated frame layout, with tiles from an
 * online tile server or from a local zip. A caller builds it and then calls prepare or
 * asyncPrepare. The background step reads the offline map info, and the UI-thread step configures
 * the view and creates the overlays. Until that step runs, mPoiOverlay and
 * mDirectedLocationOverlay are null, so the POI and location methods need it first. setPois turns
 * POIs into marker items and records their bounding box, which resetMap uses to place the camera.
 * Tapping a marker gives it a selected icon and reports it through the click listener, and tapping
 * empty map restores its icon.
 */
package com.torbelio.android.cityguide.map;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.context.CityGuideConfig;
import com.torbelio.android.cityguide.db.domain.Poi;
import com.torbelio.lib.util.CollectionUtil;
import com.torbelio.lib.util.EnvironmentUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.modules.ZipFileArchive;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.DirectedLocationOverlay;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;

public class OsmMapController implements CityGuideMapController {

	private Context										mContext;
	private FrameLayout									mFlRootView;
	private MapView										mMapView;
	private DirectedLocationOverlay						mDirectedLocationOverlay;
	private ItemizedIconOverlay<QyerOverlayItem>		mPoiOverlay;

	/**
	 * Last marker given the selected icon. resumeSelectedItem restores its icon but keeps the
	 * reference, and only setPois clears it.
	 */
	private QyerOverlayItem								mSelectedItem;

	/**
	 * Box around the usable POIs of the last setPois, filled as a side effect of
	 * getQyerOverlayItemsFromPois. It is null when no POI had a usable location.
	 */
	private BoundingBoxE6								mPoiBounding;
	/*是否使用在线地图*/
	private boolean										mOnlineMap;

	/*离线地图对象*/
	private OfflineMapInfo								mOfflineMapInfo;
	/**
	 * Limits of the offline tiles, set only when the offline info loads. It bounds scrolling and
	 * isInMapArea, and stays null online.
	 */
	private BoundingBoxE6								mOfflineBounding;
	/**
	 * Defaults for the offline zoom range and center, replaced in initOsmMapView by any values the
	 * offline info provides.
	 */
	private int											offlineMapMinZoom	= 10;
	private int											offlineMapMaxZoom	= 16;
	private double										offlineMapCenterLat	= CityGuideConfig.CITY_AREA_CENTER_LAT;
	private double										offlineMapCenterLng	= CityGuideConfig.CITY_AREA_CENTER_LNG;

	private OnMapClickListener							mMapClickLisn;

	/**
	 * Only inflates the layout; the map is not configured until prepare or asyncPrepare finishes.
	 */
	public OsmMapController(Context context, boolean onlineMap) {
		this.mContext = context;
		this.mOnlineMap = onlineMap;
		inflateLayout();
		initContentView();
	}

	private void inflateLayout() {
		mFlRootView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.act_main_map_osm, null);
	}

	private void initContentView() {
		mMapView = (MapView) mFlRootView.findViewById(R.id.mvOsm);
	}

	@Override
	public View getMapView() {
		return mFlRootView;
	}

	@Override
	public boolean isEnable() {
		return true;
	}

	@Override
	public void setOnMapClickListener(OnMapClickListener lisn) {
		this.mMapClickLisn = lisn;
	}

	@Override
	public void prepare() {
		// Still asynchronous: it returns before the map is set up, only without callbacks.
		asyncPrepare(null);
	}

	@Override
	public void asyncPrepare(final AsyncPreparedListener lisn) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				if (lisn != null) {
					lisn.onAsyncPre();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				// 离线地图信息在初始化地图前必须加载，与是否传入listener无关
				if (!mOnlineMap) {
					// Read off the UI thread. onPostExecute runs after this, so initOsmMapView
					// sees the loaded info.
					mOfflineMapInfo = OfflineMapInfo.getInstance(new File(EnvironmentUtil.getAppFileDir(),
							"map.zip").getAbsolutePath());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread, before the listener hears that the map is ready.
				initOsmMapView();
				if (lisn != null) {
					lisn.onAsyncPrepared();
				}
			}
		}.execute();
	}

	@Override
	public void invalidatePois(List<Poi> pois) {
		setPois(pois);
		// setPois alone changes the overlay without asking for a redraw.
		mMapView.postInvalidate();
	}

	@Override
	public void setPois(List<Poi> pois) {
		// Old items and the old selection go first, so an empty or null list leaves the map
		// without markers and mPoiBounding null.
		mPoiOverlay.removeAllItems();

		clearSelectedItemInfo();
		mPoiBounding = null;// 清空范围

		if (!CollectionUtil.isEmpty(pois)) {
			// Also rebuilds mPoiBounding from the usable POIs.
			List<QyerOverlayItem> items = getQyerOverlayItemsFromPois(pois);
			mPoiOverlay.addItems(items);
		}

	}

	@Override
	public void resetMap(boolean isSmooth) {
		GeoPoint movePoint = null;
		int zoom;

		// The target depends on the marker count. With none it falls back to a fixed center, and
		// with one it centers on that marker. With more, it uses the POI box center online but the
		// offline center offline. For example, offline with five markers, the camera goes to the
		// offline center at the offline reset zoom, not to the POIs.
		if (mPoiOverlay.size() == 0) {
			if (mOnlineMap) {
				movePoint = new GeoPoint(CityGuideConfig.CITY_AREA_CENTER_LAT, CityGuideConfig.CITY_AREA_CENTER_LNG);
				zoom = CityGuideConfig.CITY_MAP_AREA_ONLINE_MAP_RESET_ZOOM;
			} else {
				movePoint = new GeoPoint(offlineMapCenterLat, offlineMapCenterLng);
				zoom = CityGuideConfig.CITY_MAP_AREA_OFFLINE_MAP_RESET_ZOOM;
			}
		} else if (mPoiOverlay.size() == 1) {
			movePoint = mPoiOverlay.getItem(0).getPoint();
			if (mOnlineMap) {
				zoom = CityGuideConfig.CITY_MAP_AREA_ONLINE_SINGLE_POI_ZOOM;
			} else {
				zoom = offlineMapMaxZoom;
			}
		} else {
			if (mOnlineMap) {
				movePoint = mPoiBounding.getCenter();
				zoom = CityGuideConfig.CITY_MAP_AREA_ONLINE_MAP_RESET_ZOOM;
			} else {
				movePoint = new GeoPoint(offlineMapCenterLat, offlineMapCenterLng);
				zoom = CityGuideConfig.CITY_MAP_AREA_OFFLINE_MAP_RESET_ZOOM;
			}
		}

		if (movePoint != null) {
			resumeSelectedItem();// 先清楚选中点状态
			// Zoom is applied first, then the center moves, and the move is animated only when
			// isSmooth is set.
			mMapView.getController().setZoom(zoom);
			if (isSmooth) {
				mMapView.getController().animateTo(movePoint);
			} else {
				mMapView.getController().setCenter(movePoint);
			}
		}
	}

	@Override
	public boolean isInMapArea(double lat, double lng) {
		// Online there are no limits, and offline without a loaded bounding box every point counts
		// as inside.
		if (mOnlineMap) {
			return true;
		}

		if (mOfflineBounding != null) {
			return mOfflineBounding.contains(new GeoPoint(lat, lng));
		} else {
			return true;
		}
	}

	@Override
	public void animateToMyLocation() {
		// 清除选择
		resumeSelectedItem();
		// Null until invalidateLocation has given a fix, in which case the camera stays where it
		// is.
		GeoPoint gp = mDirectedLocationOverlay.getLocation();
		if (gp != null) {
			mMapView.getController().animateTo(gp);
		}
	}

	private void initOsmMapView() {
		//设置地图瓦片服务（在线、离线）
		if (mOnlineMap) {
			mMapView.setTileSource(new XYTileSource("Mapbox", null, 0, 20, 256, ".png",
					"http://a.tiles.mapbox.com/v3/YOUR_MAP_ID/"));
		} else {
			// If loading failed, the default zoom range and center stay and no scroll limit is
			// set.
			if (mOfflineMapInfo.isSuccess()) {
				// A key that the config lacks leaves its default here (the info holds -1, 0 or 0,0).
				if (mOfflineMapInfo.getMinZoom() != -1) {
					offlineMapMinZoom = mOfflineMapInfo.getMinZoom();
				}
				if (mOfflineMapInfo.getMaxZoom() != 0) {
					offlineMapMaxZoom = mOfflineMapInfo.getMaxZoom();
				}
				if (mOfflineMapInfo.getCenterLat() != 0 || mOfflineMapInfo.getCenterLng() != 0) {
					offlineMapCenterLat = mOfflineMapInfo.getCenterLat();
					offlineMapCenterLng = mOfflineMapInfo.getCenterLng();
				}
				// BoundingBoxE6 takes its bounds in the order north, east, south, west.
				mOfflineBounding = new BoundingBoxE6(mOfflineMapInfo.getLatNorth(), mOfflineMapInfo.getLonEast(),
						mOfflineMapInfo.getLatSouth(), mOfflineMapInfo.getLonWest());
			}
			ITileSource offlineSource = new QyerOffLineXYTileSource(CityGuideConfig.MAP_NAME, ResourceProxy.string.offline_mode,
					offlineMapMinZoom, offlineMapMaxZoom + 1, 256, ".jpg", "http://a.tiles.mapbox.com/v3/YOUR_MAP_ID/");
			// Must run before any further setup of mMapView, because it may replace the view;
			// everything below configures the replacement.
			useOfflineArchive(offlineSource);
			mMapView.setTileSource(offlineSource);
			if (mOfflineBounding != null) {
				mMapView.setScrollableAreaLimit(mOfflineBounding);
			}
			mMapView.setBackgroundColor(0xFFF1EEE7);
		}

		mMapView.setMultiTouchControls(true);
		// Offline maps never fetch tiles over the network.
		mMapView.setUseDataConnection(mOnlineMap);

		mMapView.setMapListener(new MapListener() {

			@Override
			public boolean onZoom(ZoomEvent event) {
				return false;
			}

			@Override
			public boolean onScroll(ScrollEvent event) {
				return false;
			}
		});

		// Lowest overlay: it sees only the taps that no marker took.
		mMapView.getOverlayManager().add(new Overlay(mContext) {

			@Override
			protected void draw(Canvas c, MapView mapView, boolean shadow) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e, MapView mapView) {
				//单击地图空白部分，将取消poi的选择状态
				if (resumeSelectedItem()) {
					mMapView.postInvalidate();
				}
				if (mMapClickLisn != null) {
					mMapClickLisn.onMapSpaceClick();
				}
				return false;
			}
		});

		//初始化overlay
		AndroidResourceProxy resourceProxy = new AndroidResourceProxy(mContext);

		//定位overlay
		mDirectedLocationOverlay = new DirectedLocationOverlay(mContext, resourceProxy);
		// Hidden until invalidateLocation receives a non-null location.
		mDirectedLocationOverlay.setEnabled(false);

		//poi overlay
		mPoiOverlay = new ItemizedIconOverlay<QyerOverlayItem>(new ArrayList<QyerOverlayItem>(20), mOnItemGestureLisn, resourceProxy);

		//添加overlay
		mMapView.getOverlayManager().add(mPoiOverlay);
		// Added after the POI overlay, so the position arrow is drawn over the markers.
		mMapView.getOverlayManager().add(mDirectedLocationOverlay);
	}

	/**
	 * 首先将上一次选择的点，恢复指定类型图标，然后将当前点设置为选中图标，并放到图层最上面
	 * @param overlay
	 * @param index 当前选中的poi的index
	 * @param item 
	 */
	private void setSelectedQyerOverlayItem(ItemizedIconOverlay overlay, int index, QyerOverlayItem item) {
		//先resume上一次的点
		if (mSelectedItem != null) {
			// The previous selection goes back to its category icon before the new one gets the
			// selected icon. Tapping the same marker again just sets the selected icon once more.
			mSelectedItem.setQyerPoiMarkByCategory(mContext);
		}

		item.setQyerPoiSelectedMark(mContext);
		// Moves the tapped item into slot 0 unless it is already there. Overlay indexes then
		// follow the new order rather than the list given to setPois. addItem(int, item) leaves
		// the drawn list as it was, so the last step is one that rebuilds it.
		if (index > 0) {
			// The net effect swaps the tapped item with slot 0. Tapping index 3 in [A,B,C,D,E]
			// gives [D,A,B,C,E] after the first step and [D,B,C,A,E] after the second. The third
			// step removes and re-appends E, which leaves [D,B,C,A,E].
			overlay.addItem(0, overlay.removeItem(index));
			overlay.addItem(index, overlay.removeItem(1));
			overlay.addItem(overlay.removeItem(overlay.size() - 1));
		}
		mSelectedItem = item;
	}

	/**
	 * 地图上所有overlaya集合改变时，清除所选中的item引用
	 */
	private void clearSelectedItemInfo() {
		mSelectedItem = null;
	}

	/**
	 * 重置上一次选中的poi marker
	 * 在地图点击时，首先调用此方法
	 * 
	 * @return
	 */
	private boolean resumeSelectedItem() {
		// Returns whether a marker was reset, which callers use to decide whether to redraw. Once
		// any marker has been selected, this stays true until setPois.
		if (mSelectedItem != null) {
			mSelectedItem.setQyerPoiMarkByCategory(mContext);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Handles marker taps: it selects the item, animates to it and reports its Poi. Returning true
	 * on both tap and long press keeps these events from reaching the blank-tap overlay beneath.
	 */
	private ItemizedIconOverlay.OnItemGestureListener<QyerOverlayItem>	mOnItemGestureLisn	= new ItemizedIconOverlay.OnItemGestureListener<QyerOverlayItem>() {

																			@Override
																			public boolean onItemSingleTapUp(int index, QyerOverlayItem item) {
																				setSelectedQyerOverlayItem(mPoiOverlay, index, item);

																				mMapView.getController().animateTo(item.getPoint());
																				if (mMapClickLisn != null) {
																					mMapClickLisn.onMapPoiClick(item.getPoi());
																				}
																				return true; // We 'handled' this event.
																			}

																			@Override
																			public boolean onItemLongPress(int index, QyerOverlayItem item) {
																				return true; // We 'handled' this event.
																			};
																		};

	/**
	 * Makes the map read its tiles from the offline zip: the served osmdroid looks for archives
	 * only in its fixed OSMDROID_PATH, so the zip goes to a MapView of its own that replaces the
	 * inflated one. Without a readable zip the inflated view stays, showing no tiles.
	 */
	private void useOfflineArchive(ITileSource tileSource) {
		try {
			IArchiveFile[] archives = { ZipFileArchive.getZipFileArchive(new File(EnvironmentUtil.getAppFileDir(), "map.zip")) };
			IRegisterReceiver receiver = new SimpleRegisterReceiver(mContext);
			// The new view's tile provider has one module, which reads tiles from the archive
			// only.
			MapView offlineMapView = new MapView(mContext, 256, new AndroidResourceProxy(mContext), new MapTileProviderArray(tileSource,
					receiver, new MapTileModuleProviderBase[] { new MapTileFileArchiveProvider(receiver, tileSource, archives) }));
			// The new view takes over the inflated view's id, child slot and layout params, so the
			// layout looks unchanged. The old view's tile provider is detached once it leaves the
			// layout.
			offlineMapView.setId(mMapView.getId());
			int index = mFlRootView.indexOfChild(mMapView);
			mFlRootView.removeView(mMapView);
			mMapView.getTileProvider().detach();
			mFlRootView.addView(offlineMapView, index, mMapView.getLayoutParams());
			mMapView = offlineMapView;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private List<QyerOverlayItem> getQyerOverlayItemsFromPois(List<Poi> pois) {
		List<QyerOverlayItem> overlayItems;

		// Returns early so that a null or empty list leaves mPoiBounding untouched.
		if (!CollectionUtil.isEmpty(pois)) {
			overlayItems = new ArrayList<QyerOverlayItem>(pois.size());
		} else {
			return new ArrayList<QyerOverlayItem>();
		}

		// boundaries of box to delimit cluster area
		Double northLat = null;
		Double southLat = null;
		Double westLng = null;
		Double eastLng = null;

		for (int i = 0; i < pois.size(); i++) {
			Poi poi = pois.get(i);

			// POIs without a usable location get no marker and do not widen the box. For example,
			// (31.2, 121.4) and (31.3, 121.5) give north 31.3, south 31.2, west 121.4 and east
			// 121.5.
			if (poi.isLocationUseful()) {
				// Create an item, std poi info window
				QyerOverlayItem overlayItem = new QyerOverlayItem(poi);
				overlayItem.setQyerPoiMarkByCategory(mContext);
				overlayItems.add(overlayItem);

				if (northLat == null || poi.getLat() > northLat) {
					northLat = poi.getLat();
				}
				if (southLat == null || poi.getLat() < southLat) {
					southLat = poi.getLat();
				}
				if (westLng == null || poi.getLng() < westLng) {
					westLng = poi.getLng();
				}
				if (eastLng == null || poi.getLng() > eastLng) {
					eastLng = poi.getLng();
				}
			}
		}
		if (northLat != null && southLat != null && westLng != null && eastLng != null) {
			mPoiBounding = new BoundingBoxE6(northLat, eastLng, southLat, westLng);
		}

		return overlayItems;
	}

	@Override
	public void invalidateBearing(float bearing) {
		mDirectedLocationOverlay.setBearing(bearing);
		mMapView.postInvalidate();
	}

	@Override
	public void invalidateLocation(Location location) {
		// Null hides the arrow, while a fix shows it at that point and asks for a redraw.
		if (location == null) {
			mDirectedLocationOverlay.setEnabled(false);
		} else {
			mDirectedLocationOverlay.setEnabled(true);
			mDirectedLocationOverlay.setLocation(new GeoPoint(location));
			mMapView.postInvalidate();
		}
	}

	@Override
	public boolean performPoiClick(int index) {
		try {
			// Replays a marker tap. An index outside the overlay, or a call before the map is
			// prepared, throws and yields false.
			mOnItemGestureLisn.onItemSingleTapUp(index, mPoiOverlay.getItem(index));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
