/*
 * Shows a paged list of hotels, either for the whole city when the poi id extra is 0 or near one
 * point of interest otherwise, and opens a hotel's booking page in a browser screen on tap. Pages
 * are fetched by an HttpTask, appended to the adapter, and mCurrentPage advances only when a
 * response adds hotels. Page 1 uses the centre spinner and the retry panel, while later pages use
 * a footer that is shown or hidden by changing its height. Once the list has items, the activity
 * listens for location updates between onStart and onStop and passes each new location to the
 * adapter.
 */
package com.torbelio.android.cityguide.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.adapter.DestHotelAdapter;
import com.torbelio.android.cityguide.http.domain.Hotel;
import com.torbelio.android.cityguide.http.request.RequestUtil;
import com.torbelio.android.cityguide.http.response.CityHotelResponse;
import com.torbelio.android.cityguide.http.response.HotelResponse;
import com.torbelio.android.cityguide.http.response.PoiNearHotelResponse;
import com.torbelio.android.cityguide.map.QyerLocationManager;
import com.torbelio.lib.http.request.HttpTaskRequest;
import com.torbelio.lib.http.task.HttpTask;
import com.torbelio.lib.util.CollectionUtil;
import com.torbelio.lib.util.DeviceUtil;
import com.torbelio.lib.util.ViewUtil;
import com.torbelio.lib.view.Listview.LoadMoreListView;

import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class DestHotelListActivity extends BaseActivity implements QyerLocationManager.QyerLocationListener {

    private static final String EXTRA_INTEGER_POI_ID = "poiid";
    private static final String EXTRA_STRING_TITLE   = "title";

    /**
     * Sent only with the city-wide request; the near-poi request takes no page or size.
     */
    private final int           HOTEL_PAGE_SIZE      = 20;

    private ImageView           mIvFresh;
    private RelativeLayout      mRlNetworkbugeiliDiv;

    private ViewGroup           mFootLoadingView;
    private ProgressBar         mCenterLoadingView;
    private Handler             mHandler;

    private DestHotelAdapter    mHotelAdapter;
    private HttpTask<? extends HotelResponse> mHotelHttpTask;

    /**
     * Last page whose response added hotels; it starts at 0, so the first load asks for page 1.
     */
    private int                 mCurrentPage;
    /**
     * Set once the adapter holds at least the server's total count, after which no more pages are
     * requested.
     */
    private boolean             mIsServerHotelEmpty;
    private boolean             mRegstedLocation;
    /**
     * Last location handed to the adapter; compared by reference to skip repeated refreshes.
     */
    private Location            mLocation;
    private int                 mPoiId;

    public DestHotelListActivity() {
        // Receives the delayed offline message from loadDataFromServer, where arg1 is the page
        // that could not be loaded.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Passing true turns a failed page 1 into the retry panel instead of a plain
                // spinner stop.
                hideLoadingViewByPage(msg.arg1, true);

                // Page 1 already shows the retry panel, so only later pages need the toast.
                if (msg.arg1 != 1) {
                    showToast(R.string.toast_internet_check);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();

        setContentViewTitleBar(R.layout.act2_dest_hotel_list);
        initTitleView();
        initContentView();
    }

    private void setContentViewTitleBar(int contentViewId) {
        // A poi list needs a two-line title bar, because initTitleView fills a second line for it.
        if (mPoiId == 0) {
            setContentViewBackTextTitleBar(contentViewId);
        } else {
            setContentViewBackTextLine2TitleBar(contentViewId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only a list that already has items listens for location; an empty list starts listening
        // after its first successful page.
        if (mHotelAdapter.getCount() > 0) {
            registerLocationLisn();
        }

        // Applies the latest known location at once instead of waiting for the next update.
        Location currLocation =  QyerLocationManager.getInstance(this).getCurrentLocation();
        invalidateHotelListView(currLocation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onStart and the first-page registration; the flag keeps the unregister call
        // from running twice.
        unRegisterLocationLisn();
    }

    @Override
    public void onLocationChanged(Location location) {
        invalidateHotelListView(location);
    }

    private void initData() {
        mPoiId = getIntent().getIntExtra(EXTRA_INTEGER_POI_ID, 0);
        mHotelAdapter = new DestHotelAdapter(getLayoutInflater());
    }

    private void initTitleView() {
        if(mPoiId == 0) {
            TextView tv = getTitleBarMidTextView();
            tv.setText(R.string.hotel);
        } else {
            TextView tv = getTitleBarMidTextView();
            // The title comes from the poiName passed to startActivity.
            tv.setText(getIntent().getStringExtra(EXTRA_STRING_TITLE));
            
            tv = getTitleBarMidTextViewLine2();
            tv.setText(R.string.near_hotel);
        }

        getTitleBarLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initContentView() {
        mFootLoadingView = getFootView();
        mCenterLoadingView = (ProgressBar) findViewById(R.id.pbLoading);
        LoadMoreListView lvHotel = (LoadMoreListView) findViewById(R.id.lvHotel);
        // The header shifts every adapter item down by one list position, which
        // handleHotelItemClick undoes.
        lvHotel.addHeaderView(ViewUtil.inflateSpaceView(this, 0));
        lvHotel.addFooterView(mFootLoadingView);
        lvHotel.setAdapter(mHotelAdapter);
        lvHotel.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(AbsListView view, boolean touch, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Asks for the page after the last one that added hotels; loadDataFromServer drops
                // the call if a task is running or everything is loaded.
                loadDataFromServer(mCurrentPage + 1);
            }
        });
        lvHotel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleHotelItemClick(position);
            }
        });
        
        mRlNetworkbugeiliDiv = (RelativeLayout) findViewById(R.id.rlNetworkbugeiliDiv);
        mIvFresh = (ImageView)findViewById(R.id.ivFresh);
        LinearLayout mLlBtnFresh = (LinearLayout) findViewById(R.id.llBtnFresh);
        mLlBtnFresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( DeviceUtil.isNetworkDisable(DestHotelListActivity.this) ) {
                    showToast(R.string.toast_internet_check);
                } else {
                    // Retries the same next page that failed, e.g. page 1 when mCurrentPage is
                    // still 0.
                    loadDataFromServer(mCurrentPage + 1);
                }
            }
        });
    }


    protected void handleHotelItemClick(int position) {
        // Subtracts the header row, so list position 1 is adapter item 0.
        final Hotel hotel = mHotelAdapter.getItem(position - 1);
        BrowserActivity.startActivity(this, hotel.getBookingUrl(), hotel.getFiltedName(), false);
    }

    private void loadDataFromServer(int page) {
        if( !mIsServerHotelEmpty ) {
            if( DeviceUtil.isNetworkDisable(this) ) {
                // Clears any pending offline message so quick repeated attempts show one result,
                // not several toasts.
                mHandler.removeMessages(0);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(0, page, 0), 50);
            } else {
                // At most one request runs at a time; a scroll during a running load is ignored.
                if (mHotelHttpTask == null || !mHotelHttpTask.isRunning()) {
                    mHotelHttpTask = executeHotelHttpTask(page);
                }
            }
        }
    }

    private HttpTask<HotelResponse> executeHotelHttpTask(final int page) {
        HttpTaskRequest request;
        HotelResponse resp;
        if (mPoiId == 0) {
            request = RequestUtil.getCityHotelList(page, HOTEL_PAGE_SIZE);
            resp = new CityHotelResponse();
        } else {
            // The near-poi request ignores page, so every page number fetches the same poi query.
            request = RequestUtil.getPoiNearHotel(mPoiId);
            resp = new PoiNearHotelResponse();
        }
        return new HttpTask<HotelResponse>() {

            @Override
            protected void onPreExecute() {
                // page is captured by each callback so the matching loading view is shown and
                // later hidden.
                showLoadingViewByPage(page);
            }

            @Override
            protected void onPostResponse(HotelResponse resp) {
                // Skips UI work when the response arrives after the activity has begun finishing.
                if(!DestHotelListActivity.this.isFinishing()) {
                    hideLoadingViewByPage(page, false);

                    if (resp.isSuccess()) {
                        if (invalidateHotelListView(resp)) {
                            // Advances only when hotels were added; an empty or failed page leaves
                            // mCurrentPage unchanged so the same page is asked for again.
                            mCurrentPage = page;
                            if (mCurrentPage == 1 && mHotelAdapter.getCount() > 0) {
                                // The first successful page is the point where location updates
                                // become useful for the list.
                                registerLocationLisn();
                            }
                        }
                    } else {
                        showToast(R.string.toast_get_hotellist_failed);
                    }
                }
            };

            @Override
            protected void onPostException(Exception e) {
                if(!DestHotelListActivity.this.isFinishing()) {
                    // true shows the retry panel for page 1; later pages only collapse the footer.
                    hideLoadingViewByPage(page, true);

                    if (e instanceof ConnectTimeoutException) {
                        showToast(R.string.toast_internet_timeout);
                    } else {
                        showToast(R.string.toast_get_hotellist_failed);
                    }
                }
            };
        }.execute(request, resp);

    }

    /**
     * Returns true only when the response carried at least one hotel, which the caller uses to
     * advance the page count.
     */
    private boolean invalidateHotelListView(HotelResponse resp) {
        boolean isSuccess = false;
        List<Hotel> addHotels = resp.getHotels();
        if (CollectionUtil.isEmpty(addHotels)) {
            // An empty answer on an empty list puts a centred placeholder image over the root
            // layout.
            if (mHotelAdapter.isEmpty()) {
                FrameLayout flRootView = (FrameLayout) findViewById(R.id.flRootView);
                ImageView iv = new ImageView(this);
                iv.setImageResource(R.drawable.ic2_hotel_empty);
                FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                fllp.gravity = Gravity.CENTER;
                flRootView.addView(iv, fllp);
            }
        } else {
            mHotelAdapter.addAll(addHotels);
            mHotelAdapter.notifyDataSetChanged(mLocation, false);
            // Example: with a total of 45, after two pages of 20 the count is 40 and loading
            // continues; after the third page it reaches 45 and stops.
            mIsServerHotelEmpty = mHotelAdapter.getCount() >= resp.getTotalCount();
            isSuccess = true;
        }

        return isSuccess;
    }

    private void invalidateHotelListView(Location currLocation) {
        // Reference comparison, so a new Location object with the same coordinates still triggers
        // a refresh, and null is accepted.
        if (mLocation != currLocation) {
            mLocation = currLocation;
            mHotelAdapter.asyncNotifyDataSetChanged(mLocation, false);
        }
    }


    /**显示加载数据。
     * @param page 当前要加载数据的页数*/
    private void showLoadingViewByPage(int page) {
        // Page 1 spins the refresh icon when the retry panel is up, otherwise it shows the centre
        // progress bar.
        if(page == 1) {
            if (mRlNetworkbugeiliDiv.getVisibility() == View.VISIBLE) {
                mIvFresh.startAnimation(getRotateAnimation());
            } else {
                mCenterLoadingView.setVisibility(View.VISIBLE);
            }
        }else {
            // Later pages reveal the footer by growing its only child from height 0 to wrap
            // content.
            View v = mFootLoadingView.getChildAt(0);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            v.setLayoutParams(lp);
        }
    }

    private RotateAnimation getRotateAnimation() {
        // One full turn around the view's centre every 1000 ms, repeating until clearAnimation.
        RotateAnimation panda_rotate = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        panda_rotate.setInterpolator(new LinearInterpolator());
        panda_rotate.setRepeatCount(RotateAnimation.INFINITE);
        panda_rotate.setRepeatMode(RotateAnimation.RESTART);
        panda_rotate.setDuration(1000l);
        return panda_rotate;
    }

    /**显示加载数据完成。
     * @param page 刚刚完成加载的页数
     * @param showRetryLoadingView 是否显示失败重新加载*/
    private void hideLoadingViewByPage(int page, boolean showRetryLoadingView) {
        // Page 1 always hides the centre spinner before deciding what to do with the retry panel.
        if(page == 1){
            mCenterLoadingView.setVisibility(View.INVISIBLE);

            if(showRetryLoadingView){
                // On the first failure the panel appears; on a failed retry it is already visible,
                // so only its spinning icon is stopped.
                if (mRlNetworkbugeiliDiv.getVisibility() != View.VISIBLE) {
                    mRlNetworkbugeiliDiv.setVisibility(View.VISIBLE);
                } else {
                    mIvFresh.clearAnimation();
                }
            } else {
                // Success hides the panel and stops its icon if a retry was in progress.
                if (mRlNetworkbugeiliDiv.getVisibility() == View.VISIBLE) {
                    mRlNetworkbugeiliDiv.setVisibility(View.INVISIBLE);
                    mIvFresh.clearAnimation();
                }
            }
        }else{
            View v = mFootLoadingView.getChildAt(0);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // Height 0 hides the footer while keeping it attached to the list.
            lp.height = 0;
            v.setLayoutParams(lp);
        }
    }

    private ViewGroup getFootView() {
        LinearLayout ll = new LinearLayout(getApplicationContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        // The inflated footer starts at height 0, so it stays hidden until a page after the first
        // begins loading.
        ll.addView(getLayoutInflater().inflate(R.layout.footview_loadmore, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return ll;
    }

    private void registerLocationLisn() {
        // The flag keeps onStart and the first-page callback from registering the same listener
        // twice.
        if (!mRegstedLocation) {
            QyerLocationManager.getInstance(this).registerListener(this);
            mRegstedLocation = true;
        }
    }

    private void unRegisterLocationLisn() {
        if (mRegstedLocation) {
            QyerLocationManager.getInstance(this).unRegisterListener(this);
            mRegstedLocation = false;
        }
    }

    public static void startActivity(final BaseActivity baseAct) {
        // poiId 0 opens the city-wide list, and its null title is never read because initTitleView
        // uses the fixed hotel string.
        startActivity(baseAct, 0, null);
    }

    public static void startActivity(final BaseActivity baseAct, int poiId, String poiName) {
        // Refuses to open the screen while offline and shows the network toast instead.
        if( DeviceUtil.isNetworkEnable(baseAct) ) {
            Intent intent = new Intent();
            intent.setClass(baseAct, DestHotelListActivity.class);
            intent.putExtra(EXTRA_INTEGER_POI_ID, poiId);
            intent.putExtra(EXTRA_STRING_TITLE, poiName);

            baseAct.startActivity(intent);
        } else {
            baseAct.showToast(R.string.toast_internet_check);
        }
    }

}
