/*
 * Shows a pager over a list of POI photos passed in through the intent, starting at the tapped
 * index. A header shows the current photo's author avatar with rounded corners, the author name
 * and an n/total counter, and it is refreshed on each page change. A touch listener watches
 * horizontal drags and shows a toast when the user pulls past the first or last page, without
 * consuming the event. On a page change, zoomTo(1f, 0f, 0f) is applied to the page being left
 * before mSelectedPos moves to the new page.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.adapter.PoiPhotoPageAdapter;
import com.torbelio.android.cityguide.http.domain.PoiPhoto;
import com.torbelio.lib.asyncimage.AsyncImageView;

import java.io.Serializable;
import java.util.List;

public class PoiPhotoBrowseActivity extends BaseActivity {

    public static final String       EXTRA_LIST_PHOTO        = "photoList";
    public static final String       EXTRA_INTEGER_POS       = "photoPos";
    public static final String       EXTRA_STRING_POI_NAME_CN = "poi_name_cn";
    public static final String       EXTRA_STRING_POI_NAME_EN = "poi_name_en";

    private PoiPhotoPageAdapter mPhotoPageAdapter;

    private TextView            mTvSelectPos;
    private TextView            mTvUserName;
    private AsyncImageView      mAsyncImageView;
    private ViewPager           mVpPhoto;

    /**
     * Set once at creation from the adapter's count and used as the counter's denominator.
     */
    private int                 mTotalNum;
    private int                 mSelectedPos;
    /**
     * X of the first move event in the current gesture; 0 means none has been recorded yet.
     */
    private int                 mTouchStartX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewBackTextLine2IbtnCoverTitleBar(R.layout.act_poi_photo_browse);
        initData();
        initTitleView();
        initContentView();
        // onCreate fills the header for the starting photo itself instead of waiting for a
        // page-change callback.
        invalidateBrowseStateView(mSelectedPos);
    }

    @SuppressWarnings("unchecked")
    public void initData() {
        mSelectedPos = getIntent().getIntExtra(EXTRA_INTEGER_POS, 0);
        mPhotoPageAdapter = new PoiPhotoPageAdapter(getLayoutInflater(),
                                                  (List<PoiPhoto>) getIntent().getSerializableExtra(EXTRA_LIST_PHOTO));
        mTotalNum = mPhotoPageAdapter.getCount();
    }

    private void initTitleView() {
        View titleView = getTitleBarView();
        // Made clickable so the title bar takes its own taps; its background is black with alpha
        // 0xa5.
        titleView.setClickable(true);
        titleView.setBackgroundColor(0xa5000000);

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
        if (!TextUtils.isEmpty(poiNameEN) && !poiNameEN.equals(poiNameCN)) {
            getTitleBarMidTextViewLine2().setText(poiNameEN);
        } else {
            getTitleBarMidTextViewLine2().setVisibility(View.GONE);
        }
        // The right title slot is hidden with INVISIBLE, so it still keeps its space.
        getTitleBarRightView().setVisibility(View.INVISIBLE);

    }

    private void initContentView() {
        mTvUserName = (TextView) findViewById(R.id.tvUserName);
        mTvSelectPos = (TextView) findViewById(R.id.tvSelectPos);
        mAsyncImageView = (AsyncImageView) findViewById(R.id.aivHeadIcon);
        mAsyncImageView.setImageTaskListener(new AsyncImageView.ImageTaskListener() {
            @Override
            public void onImageLoadedFromCache(AsyncImageView aiv, String imageUri, boolean success) {
            }

            @Override
            public void onImageTaskPre(AsyncImageView aiv, String imageUri) {
            }

            @Override
            public Bitmap onImageTaskCreateBitmap(AsyncImageView aiv, String imageUri, Bitmap bitmap) {
                // Rounds the corners of each decoded avatar with a 45 px radius; a null bitmap is
                // returned unchanged.
                return bitmap != null ? createRoundCornerBitmap(bitmap, 45) : bitmap;
            }

            @Override
            public void onImageTaskLoaded(AsyncImageView aiv, String imageUri, boolean success) {
            }

            @Override
            public void onImageTaskCancelled(AsyncImageView aiv, String imageUri) {

            }
        });
        mVpPhoto = (ViewPager) findViewById(R.id.vpPhoto);
        mVpPhoto.setAdapter(mPhotoPageAdapter);
        mVpPhoto.setPageMargin(getResources().getDimensionPixelSize(R.dimen.dp_space_normal));
        // checkSide always returns false, so the pager still handles every touch event.
        mVpPhoto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return checkSide(event);
            }
        });
        mVpPhoto.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                handlePageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mVpPhoto.setCurrentItem(mSelectedPos);
    }

    /**
     * 检测滑动的状态位置
     */
    protected boolean checkSide(MotionEvent event) {
        // Only move events are tracked; any other action, such as down, up or cancel, clears the
        // start X so each gesture starts fresh.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mTouchStartX == 0) {
                mTouchStartX = (int) event.getX();
            } else {
                // On the first page, a drag of more than 10 px to the right shows a toast and
                // moves the start X to the current point, so another toast needs another 10 px.
                // For example, a start of 100 and a current X of 115 give 15 > 10, so the toast
                // shows and the new start is 115. The last page works the same way for leftward
                // drags below -10.
                if (mSelectedPos == 0 && (event.getX() - mTouchStartX) > 10) {
                    showToast(R.string.poi_photo_browse_first_page);
                    mTouchStartX = (int) event.getX();
                } else if (mSelectedPos == mPhotoPageAdapter.getCount() - 1
                        && (event.getX() - mTouchStartX) < -10) {
                    showToast(R.string.poi_photo_browse_last_page);
                    mTouchStartX = (int) event.getX();
                }
            }
        } else {
            mTouchStartX = 0;
        }

        return false;
    }

    protected void handlePageSelected(int position) {
        // Order matters: resetSelectView looks for the old mSelectedPos, so it must run before
        // mSelectedPos is updated.
        invalidateBrowseStateView(position);
        resetSelectView();
        mSelectedPos = position;
    }

    private void invalidateBrowseStateView(int position) {
        PoiPhoto photo = mPhotoPageAdapter.getItem(position);
        mAsyncImageView.setCacheAsyncImageFadeIn(photo.getAuthorIcon(), R.drawable.ic2_noavatar_round);
        // Positions count from 0, so index 0 of 8 photos reads 1/8.
        mTvSelectPos.setText((position + 1) + "/" + mTotalNum);
        mTvUserName.setText(photo.getAuthorName());
    }

    private void resetSelectView() {
        // Only the page views the pager currently holds are checked, and the loop stops at the
        // first holder whose pos matches; if the page being left is not among them, nothing
        // changes.
        for (int i = 0; i < mVpPhoto.getChildCount(); i++) {
            PoiPhotoPageAdapter.ViewHolder vh = (PoiPhotoPageAdapter.ViewHolder) mVpPhoto.getChildAt(i).getTag();
            if (vh.pos == mSelectedPos) {
                vh.pv.zoomTo(1f, 0f, 0f);
                break;
            }
        }
    }

    // 把原始图片转化成圆角图片
    private Bitmap createRoundCornerBitmap(Bitmap bitmap, int pixels) {
        // ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff000000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // Draws an opaque rounded rectangle as a mask and uses pixels for both corner radii.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps source pixels only where the mask is opaque, so the image fills the rounded
        // shape and the corners stay clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * @param list
     *            要浏览的图片列表
     * @param position
     *            当前点击的位置
     */
    public static void startActivity(Activity activity,
                              int position,
                              List<PoiPhoto> list,
                              String chName,
                              String foreignName) {
        Intent intent = new Intent(activity, PoiPhotoBrowseActivity.class);
        // The list travels as a Serializable extra; the cast throws ClassCastException if the List
        // implementation is not Serializable.
        intent.putExtra(EXTRA_LIST_PHOTO, (Serializable) list);
        intent.putExtra(EXTRA_INTEGER_POS, position);
        intent.putExtra(EXTRA_STRING_POI_NAME_CN, chName);
        intent.putExtra(EXTRA_STRING_POI_NAME_EN, foreignName);
        activity.startActivity(intent);
    }

}
