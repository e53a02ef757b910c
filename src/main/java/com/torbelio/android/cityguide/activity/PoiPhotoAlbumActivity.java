/*
 * Shows the photos of one point of interest in a grid that loads page by page from the server.
 * Reaching the end of the grid calls requestPoiPhotoList with a maxId cursor: 0 for the first
 * page, otherwise one below the id of the last loaded photo. A new request is dropped while
 * mPoiPhotoTask is still running, and no request is sent once mOverplusPhotoCount has dropped to
 * zero or below. The first page reports progress and errors through a retry panel with a spinning
 * icon, and later pages through a footer view. Tapping a photo opens PoiPhotoBrowseActivity on the
 * whole loaded list.
 */
package com.torbelio.android.cityguide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.adapter.PoiPhotoAlbumAdapter;
import com.torbelio.android.cityguide.http.domain.PoiPhoto;
import com.torbelio.android.cityguide.http.request.RequestUtil;
import com.torbelio.android.cityguide.http.response.PoiPhotoResponse;
import com.torbelio.lib.http.task.HttpTask;
import com.torbelio.lib.util.CollectionUtil;
import com.torbelio.lib.util.DeviceUtil;

import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class PoiPhotoAlbumActivity extends BaseActivity {

    public static final String   EXTRA_INTEGER_POI_ID      = "poi_id";
    public static final String   EXTRA_STRING_POI_NAME_CN  = "poi_name_cn";
    public static final String   EXTRA_STRING_POI_NAME_EN  = "poi_name_en";

    private PoiPhotoAlbumAdapter mPhotoAlbumAdapter;

    private ImageView            mIvFresh;
    private RelativeLayout       mRlNetworkbugeiliDiv;
    private View                 mFootView;

    private int                  mPoiId;

    // 还剩多少张图片未获取
    private Integer              mOverplusPhotoCount;

    /**
     * Holds the latest page request so that isPoiPhotoTaskRunning can drop new requests while it
     * is still running.
     */
    private HttpTask<PoiPhotoResponse> mPoiPhotoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewBackTextLine2TitleBar(R.layout.act_poi_photo_album);
        // initData must run before initContentView, which hands mPhotoAlbumAdapter to the grid.
        initData();
        initTitleView();
        initContentView();
    }

    public void initData() {
        // Falls back to 0 when the starting intent carries no poi_id extra.
        mPoiId = getIntent().getIntExtra(EXTRA_INTEGER_POI_ID, 0);
        mPhotoAlbumAdapter = new PoiPhotoAlbumAdapter(getLayoutInflater());
    }

    private void initTitleView() {
        ImageButton ibtn = (ImageButton) getTitleBarLeftView();
        ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 标题
        String poiNameCN = getIntent().getStringExtra(EXTRA_STRING_POI_NAME_CN);
        String poiNameEN = getIntent().getStringExtra(EXTRA_STRING_POI_NAME_EN);
        getTitleBarMidTextView().setText(poiNameCN);
        // The second title line shows the English name only when it is non-empty and differs from
        // the Chinese one; otherwise the line is set to GONE so it takes no space.
        if (!TextUtils.isEmpty(poiNameEN) && !poiNameEN.equals(poiNameCN)) {
            getTitleBarMidTextViewLine2().setText(poiNameEN);
        } else {
            getTitleBarMidTextViewLine2().setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unchecked")
    protected void initContentView() {
        mFootView = findViewById(R.id.loadmore);
        mFootView.setVisibility(View.GONE);
        mRlNetworkbugeiliDiv = (RelativeLayout) findViewById(R.id.rlNetworkbugeiliDiv);
        mIvFresh = (ImageView) findViewById(R.id.ivFresh);
        LinearLayout mLlBtnFresh = (LinearLayout) findViewById(R.id.llBtnFresh);
        mLlBtnFresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry panel asks for the first page again with maxId 0; without a network it
                // only shows a toast.
                if (DeviceUtil.isNetworkDisable(PoiPhotoAlbumActivity.this)) {
                    showToast(R.string.toast_internet_check);
                } else {
                    requestPoiPhotoList(0);
                }
            }
        });

        final GridView gv = (GridView) findViewById(R.id.gvPhoto);
        gv.setAdapter(mPhotoAlbumAdapter);
        // 分页一定要在OnScrollListener前注册
        mPhotoAlbumAdapter.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                handlePhotoAlbumScroll(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        // The adapter is the grid's actual scroll listener; the listener registered on the adapter
        // above is what calls handlePhotoAlbumScroll.
        gv.setOnScrollListener(mPhotoAlbumAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the whole loaded list plus the tapped index, so the browser can page
                // through every photo loaded so far.
                PoiPhotoBrowseActivity.startActivity(PoiPhotoAlbumActivity.this,
                                                     position,
                                                     mPhotoAlbumAdapter.getData(),
                                                     getIntent().getStringExtra(EXTRA_STRING_POI_NAME_CN),
                                                     getIntent().getStringExtra(EXTRA_STRING_POI_NAME_EN));
            }
        });
        gv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The grid's width is known only after layout, so it is handed to the adapter from
                // the first global layout callback.
                mPhotoAlbumAdapter.setGridViewWidth(gv.getWidth());
                // Rows of a page that came before the width are bound again at the new width.
                mPhotoAlbumAdapter.notifyDataSetChanged();
                // 注意:必须执行下面的代码,否则如果gv内容不足一屏,调整窗口大小时,会不断强制回调onGlobalLayout
                gv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * firstVisibleItem：当前可见的第一个列表项ID（从0开始） visibleItemCount：当前能看见的列表项个数（小半个也算） totalItemCount: 列表项共数
     */
    public void handlePhotoAlbumScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible cell is the last loaded item. For example, first 6 plus
        // visible 6 equals total 12, so the next page is requested; an empty grid (0 + 0 == 0)
        // requests the first page. This fires on every scroll callback at the end, and
        // requestPoiPhotoList filters out the repeats.
        boolean loadmore = firstVisibleItem + visibleItemCount == totalItemCount;
        if (loadmore) {
            if (totalItemCount == 0) {
                requestPoiPhotoList(0);
            } else {
                // The next page cursor is one below the last photo's id, so a last id of 500
                // requests maxId 499.
                requestPoiPhotoList(mPhotoAlbumAdapter.getItem(totalItemCount - 1).getId() - 1);
            }
        }
    }

    /**
     * maxId为0时请求第一页
     */
    private void requestPoiPhotoList(int maxId) {
        // jump if no more photos
        boolean isNoMorePhotos = mOverplusPhotoCount != null && mOverplusPhotoCount <= 0;
        if (isNoMorePhotos) {
            return;
        }

        // A request made while another is running is dropped, not queued.
        if (!isPoiPhotoTaskRunning()) {
            if (DeviceUtil.isNetworkDisable(PoiPhotoAlbumActivity.this)) {
                // A failed first page goes to the retry panel; a failed later page only shows a
                // toast and leaves the loaded photos in place.
                if (maxId == 0) {
                    hideLoadingViewByMaxId(maxId, true);
                } else {
                    showToast(R.string.toast_internet_check);
                }
            } else {
                mPoiPhotoTask = executePoiPhotoHttpTask(maxId);
            }
        }
    }

    private boolean isPoiPhotoTaskRunning() {
        return mPoiPhotoTask != null && mPoiPhotoTask.isRunning();
    }

    @SuppressWarnings("unchecked")
    private HttpTask<PoiPhotoResponse> executePoiPhotoHttpTask(final int maxId) {
        return new HttpTask<PoiPhotoResponse>() {
            @Override
            protected void onPreExecute() {
                // Shows the spinner or footer that the matching hideLoadingViewByMaxId call clears
                // when the task ends.
                showLoadingViewByMaxId(maxId);
            }

            @Override
            protected void onPostResponse(PoiPhotoResponse resp) {
                // All view updates are skipped once the activity is finishing.
                if (!isFinishing()) {
                    hideLoadingViewByMaxId(maxId, false);
                    if (resp.isSuccess()) {
                        invalidatePoiPhotoGridView(resp.getPhotos());
                        // Each successful page sets this to the reported total minus 12; it does
                        // not add up across pages. When it is 0 or less, later requests return
                        // early.
                        mOverplusPhotoCount = resp.getTotalNumber() - 12;
                        // The toast appears only when nothing at all has been loaded, because an
                        // empty later page adds nothing to a non-empty adapter.
                        showToastIfNoData();
                    } else {
                        showToast(R.string.toast_get_photolist_failed);
                    }
                }
            }

            @Override
            protected void onPostException(Exception e) {
                if (!isFinishing()) {
                    // showRetry is true here, so a failed first page leaves the retry panel on
                    // screen.
                    hideLoadingViewByMaxId(maxId, true);
                    if (e instanceof ConnectTimeoutException) {
                        showToast(R.string.toast_internet_timeout);
                    } else {
                        showToast(R.string.toast_get_photolist_failed);
                    }
                }
            }
        }.execute(RequestUtil.getPoiPhotosByMaxId(mPoiId, maxId), new PoiPhotoResponse());
    }

    private void showToastIfNoData() {
        if (mPhotoAlbumAdapter.isEmpty()) {// 无数据显示,展示无数据文案
            showToast(R.string.toast_no_more_photo);
        }
    }

    private void invalidatePoiPhotoGridView(List<PoiPhoto> listData) {
        // A null or empty page leaves the adapter unchanged and skips the refresh.
        if (!CollectionUtil.isEmpty(listData)) {
            mPhotoAlbumAdapter.addAll(listData);
            mPhotoAlbumAdapter.notifyDataSetChanged();
        }
    }

    private void showLoadingViewByMaxId(int maxId) {
        // For the first page, the spinning refresh icon is used only when the retry panel is
        // already on screen; otherwise the footer shows progress.
        if (maxId == 0) {
            if (mRlNetworkbugeiliDiv.getVisibility() == View.VISIBLE) {
                mIvFresh.startAnimation(getRotateAnimation());
            } else {
                mFootView.setVisibility(View.VISIBLE);
            }
        } else {
            mFootView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingViewByMaxId(int maxId, boolean showRetry) {
        // After every load, whatever the page, the footer is made INVISIBLE rather than GONE.
        if (mFootView.getVisibility() == View.VISIBLE) {
            mFootView.setVisibility(View.INVISIBLE);
        }
        // Only first-page outcomes touch the retry panel: a failure shows it, or stops its spin if
        // it is already shown, and a success hides it and stops the spin.
        if (maxId == 0) {
            if (showRetry) {
                if (mRlNetworkbugeiliDiv.getVisibility() != View.VISIBLE) {
                    mRlNetworkbugeiliDiv.setVisibility(View.VISIBLE);
                } else {
                    mIvFresh.clearAnimation();
                }
            } else {
                if (mRlNetworkbugeiliDiv.getVisibility() == View.VISIBLE) {
                    mRlNetworkbugeiliDiv.setVisibility(View.INVISIBLE);
                    mIvFresh.clearAnimation();
                }
            }
        }
    }

    private RotateAnimation getRotateAnimation() {
        // Turns the icon a full circle about its own centre once per second, at constant speed and
        // without end, until clearAnimation stops it.
        RotateAnimation anim = new RotateAnimation(0f, 360f,
                                                   Animation.RELATIVE_TO_SELF,
                                                   0.5f,
                                                   Animation.RELATIVE_TO_SELF,
                                                   0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.RESTART);
        anim.setDuration(1000l);
        return anim;
    }

    /**
     * @param chName
     *            poi中文名称，可为null
     * @param foreignName
     *            poi外文名称，可为null
     */
    public static void startActivity(BaseActivity activity, int poiId, String chName, String foreignName) {
        // Opens the album only when a network is available; otherwise it just shows a toast.
        // Either name may be null.
        if (DeviceUtil.isNetworkEnable(activity)) {
            Intent intent = new Intent();
            intent.setClass(activity, PoiPhotoAlbumActivity.class);
            intent.putExtra(EXTRA_INTEGER_POI_ID, poiId);
            intent.putExtra(EXTRA_STRING_POI_NAME_CN, chName);
            intent.putExtra(EXTRA_STRING_POI_NAME_EN, foreignName);
            activity.startActivity(intent);
        } else {
            activity.showToast(R.string.toast_internet_check);
        }

    }


}
