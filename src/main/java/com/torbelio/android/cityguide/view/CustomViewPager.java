/*
 * Builds a tabbed pager. Callers register pages with addPage, each a PageSpec that pairs an
 * indicator with a content source, and then call createViewPager once. That call inflates the
 * pager layout, sizes a sliding cursor, builds every indicator and content view, and attaches the
 * result to this layout. Content comes either from a ready View or from an Intent whose activity
 * is started through the LocalActivityManager given to setup, so setup must run before
 * createViewPager for Intent pages. This class listens to the pager's page changes: on selection
 * it slides the cursor under the chosen indicator, and it forwards scroll, selection and state
 * events to an optional OnCumstomPageChangeListener.
 */
package com.torbelio.android.cityguide.view;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.lib.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 带页面指示器和滑动游标的ViewPager容器，页面内容可以是View，也可以是Intent启动的Activity。
 */
public class CustomViewPager extends LinearLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mPageContentView;
	private LinearLayout mPageIndicatorView;
	private View mHomeViewPager;
	private LocalActivityManager mLocalActivityManager;
	private ImageView cursor;
	/**
	 * Page the cursor was last moved to; onPageSelected starts its slide from this slot and then
	 * stores the new page.
	 */
	private int mCurrIndex = 0;
	private Context mContext;
	/**
	 * Pages in the order they were added; that order sets both the indicator order and the adapter
	 * positions.
	 */
	private List<PageSpec> mPageSpecs = new ArrayList<PageSpec>(2);
	/**
	 * Width in pixels of one indicator slot and of the cursor: pageWidth divided by the page
	 * count, set in createViewPager.
	 */
	private int mIndicatorWidth;
	/**
	 * Screen width in pixels minus the converted padding on both sides.
	 */
	private int pageWidth;
	/**
	 * Side padding in dp, doubled before conversion so each side gets this much.
	 */
	private int mCursorPadding = 20;
	/**
	 * Gives each Intent page a distinct activity id in the LocalActivityManager; it only
	 * increases.
	 */
	private int mIntentPageCount;
	
	private OnCumstomPageChangeListener mListener;

	/**
	 * Only the pager layout is inflated here; nothing is added to this view until createViewPager.
	 */
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = getContext();
		initView();
	}
	
	public void setOnCumstomPageChangeListener(OnCumstomPageChangeListener l) {
		this.mListener = l;
	}

	private interface PageContent {
		View createContentView();
	}

	private interface PageIndicator {
		View createIndicatorView();
	}

	/**
	 * Inflated with no parent, so the root gets default layout params when createViewPager adds
	 * it.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHomeViewPager = inflater.inflate(R.layout.act_view_pager, null);
		mPageIndicatorView = (LinearLayout) mHomeViewPager.findViewById(R.id.pageIndicator);
		mPageContentView = (ViewPager) mHomeViewPager.findViewById(R.id.pageContent);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Pages added after createViewPager are not shown, because the adapter's view list is built
	 * once in that call.
	 */
	public void addPage(PageSpec pageSpec) {
		mPageSpecs.add(pageSpec);
	}

	/**
	 * Must come before createViewPager when any page uses an Intent, because IntentPageContent
	 * starts its activity through this manager.
	 */
	public void setup(LocalActivityManager activityGroup) {
		mLocalActivityManager = activityGroup;
	}

	public ViewPager getPageContentView() {
		return mPageContentView;
	}

	/**
	 * 调用此方法前，必须参照{@linkplain #newPageSpec()}的用法和参数指定至少一种Page
	 */
	public void createViewPager() {
		int pageSize = mPageSpecs.size();
		// With zero pages the slot-width division below would divide by zero, so the call stops
		// here before touching any view.
		if (pageSize == 0) {
			throw new IllegalAccessError("Error page size, you must call addPage() method at least.");
		}
		
		// An identity matrix, so the cursor image starts unshifted at the left edge.
		Matrix matrix = new Matrix();
		cursor = (ImageView) mHomeViewPager.findViewById(R.id.cursor);
		cursor.setImageMatrix(matrix); // 设置动画初始位置

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cursor.getLayoutParams();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Example: a screen 1080 pixels wide with a dip2px result of 120 gives pageWidth 960, and
		// with 3 pages each slot is 320.
		pageWidth = screenWidth - DensityUtil.dip2px(mContext, mCursorPadding*2);
		// Integer division drops the remainder: a pageWidth of 1000 over 3 pages gives 333,
		// leaving one pixel unused at the right.
		mIndicatorWidth = pageWidth / mPageSpecs.size();
		// Existing params from the layout are kept and only their width is changed; otherwise new
		// params make the cursor fill its parent's height.
		if (lp != null) {
			lp.width = mIndicatorWidth;
		} else {
			lp = new FrameLayout.LayoutParams(mIndicatorWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		}
		cursor.setLayoutParams(lp);

		List<View> listViews = new ArrayList<View>();

		// Content and indicator views are built in page order, so adapter position i matches the
		// i-th indicator.
		for (PageSpec pageSpec : mPageSpecs) {
			PageContent pageContent = pageSpec.getPageContent();
			listViews.add(pageContent.createContentView());
			PageIndicator pageIndicator = pageSpec.getPageIndicator();
			View indicatorView = pageIndicator.createIndicatorView();
			// A null indicator, as ImagePageIndicator returns, hides the whole indicator bar even
			// when other pages supplied indicator views.
			if (indicatorView != null) {
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mIndicatorWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.width = mIndicatorWidth;
				indicatorView.setLayoutParams(layoutParams);
				mPageIndicatorView.addView(indicatorView);
			} else {
				mPageIndicatorView.setVisibility(GONE);
			}
		}

		// The adapter keeps this fixed list of views for its whole life.
		mPageContentView.setAdapter(new HomePagerAdapter(listViews));
		mPageContentView.setOnPageChangeListener(this);

		// The pager layout is attached last, after its adapter and listener are in place.
		addView(mHomeViewPager);
	}

	public PageSpec newPageSpec() {
		return new PageSpec();
	}

	/**
	 * Builder for one page: each setter replaces the earlier choice of its kind and returns this
	 * for chaining. Both an indicator and a content must be set before createViewPager, which
	 * calls each of them.
	 */
	public class PageSpec {

		private PageIndicator mPageIndicator;
		private PageContent mPageContent;

		public PageIndicator getPageIndicator() {
			return mPageIndicator;
		}

		/**
		 * 不设置标签和图标，指示器栏会被隐藏
		 */
		public PageSpec setPageIndicator() {
			mPageIndicator = new ImagePageIndicator();
			return this;
		}

		/**
		 * 仅设置pageindicator的标签
		 * 
		 * @param label
		 *            标签名
		 */
		public PageSpec setPageIndicator(String label) {
			mPageIndicator = new LabelPageIndicator(label);
			return this;
		}

		/**
		 * 设置包含标签和图标的pageindicator
		 * 
		 * @param label
		 *            标签名
		 * @param iconResId
		 *            图标资源
		 */
		public PageSpec setPageIndicator(String label, int iconResId) {
			mPageIndicator = new LabelAndIconPageIndicator(label, iconResId);
			return this;
		}

		public PageContent getPageContent() {
			return mPageContent;
		}

		public PageSpec setPageContent(Intent intent) {
			mPageContent = new IntentPageContent(intent);
			return this;
		}

		public PageSpec setPageContent(View view) {
			mPageContent = new ViewPageContent(view);
			return this;
		}
	}

	/**
	 * 不创建指示器View的实现，使用它时指示器栏会被隐藏
	 */
	public class ImagePageIndicator implements PageIndicator {

		@Override
		public View createIndicatorView() {
			return null;
		}
	}

	/**
	 * 仅设置标签的指示器
	 */
	public class LabelPageIndicator implements PageIndicator {

		private String mLabel;

		public LabelPageIndicator(String label) {
			mLabel = label;
		}

		@Override
		public View createIndicatorView() {
			// A fresh TextView is inflated per call; the root of the title layout must be a
			// TextView or the cast throws.
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TextView tvTitle = (TextView) inflater.inflate(R.layout.item_custom_page_view_title, null);
			tvTitle.setText(mLabel);
			return tvTitle;
		}
	}

	/**
	 * 设置同时包含标签和图标的指示器
	 */
	public class LabelAndIconPageIndicator implements PageIndicator {

		private String mLabel;
		private int mIconResId;

		public LabelAndIconPageIndicator(String label, int iconResId) {
			mLabel = label;
			mIconResId = iconResId;
		}

		@Override
		public View createIndicatorView() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TextView tvTitle = (TextView) inflater.inflate(R.layout.item_custom_page_view_title, null);
			tvTitle.setText(mLabel);
			// Puts the icon above the label at the drawable's intrinsic size.
			tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, mIconResId, 0, 0);
			return tvTitle;
		}
	}

	/**
	 * custom viewpager 的pagecontent是用View对象set进来的
	 */
	public class ViewPageContent implements PageContent {

		private final View mView;

		public ViewPageContent(View view) {
			mView = view;
		}

		/**
		 * Returns the caller's View itself, and a View can have only one parent at a time.
		 */
		@Override
		public View createContentView() {
			return mView;
		}
	}

	/**
	 * 该实现是用于添加Intent对接过来的Activity显示
	 */
	public class IntentPageContent implements PageContent {

		private final Intent mIntent;

		public IntentPageContent(Intent intent) {
			mIntent = intent;
		}

		@Override
		public View createContentView() {
			// Named by the page's number: one window a page, even for pages of the same activity.
			String id = String.valueOf(mIntentPageCount++);
			// Returns the started activity's Window, whose decor view becomes the page;
			// mLocalActivityManager is null unless setup was called first.
			Window window = mLocalActivityManager.startActivity(id, mIntent);
			return window.getDecorView();
		}
	}

	/**
	 * 根据布局资源id创建页面内容
	 */
	public class ViewIdPageContent implements PageContent {
		private int mContentId;

		public ViewIdPageContent(int contentId) {
			mContentId = contentId;
		}

		/**
		 * Inflates a new copy of the layout on each call, with no parent.
		 */
		@Override
		public View createContentView() {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return inflater.inflate(mContentId, null);
		}
	}

	/**
	 * Serves a fixed list of prebuilt views. instantiateItem adds the view at a position to the
	 * pager and returns that same view as the page key, destroyItem removes it, and
	 * isViewFromObject matches the two by identity. Removed views stay in the list, so a page that
	 * comes back is the same object.
	 */
	public class HomePagerAdapter extends PagerAdapter {

		public List<View> mListViews;

		public HomePagerAdapter(List<View> listViews) {
			this.mListViews = listViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);// 添加页卡

			// The view itself is the key object, which is why isViewFromObject can compare with
			// ==.
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Null means no adapter state is saved, and restoreState ignores what it receives.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	/**
	 * Jumps without smooth scrolling; ViewPager still reports onPageSelected when the page
	 * changes, so the cursor follows.
	 */
	public void setCurrentPage(int pageNo) {
		mPageContentView.setCurrentItem(pageNo, false);
	}

	/**
	 * Example with pageWidth 960 and 3 pages (slot 320): going from page 0 to 1 slides the cursor
	 * from 0 to 320, and selecting the last page 2 slides it to 960 - 320 = 640. That equals 2 *
	 * 320 here but differs when the division dropped a remainder: with a pageWidth of 1000, slot
	 * 333, the last page goes to 667 rather than 666, flush with the right edge.
	 */
	@Override
	public void onPageSelected(int position) {
		// 游标从当前页位置移动到选中页位置，最后一页贴齐右边
		Animation animation = new TranslateAnimation(mCurrIndex * mIndicatorWidth, 
				position == mPageSpecs.size()-1 ? 
						pageWidth - mIndicatorWidth 
						: mIndicatorWidth * position, 
						0, 0);
		
		mCurrIndex = position;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		// The slide takes 300 ms.
		animation.setDuration(300);
		cursor.startAnimation(animation);

		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	/**
	 * Receives the same three events as ViewPager.OnPageChangeListener; CustomViewPager passes
	 * each one on unchanged, and on selection it does so after starting the cursor slide.
	 */
	public static interface OnCumstomPageChangeListener {

		/**
		 * Called when the scroll state changes. Useful for discovering when the
		 * user begins dragging, when the pager is automatically settling to the
		 * current page, or when it is fully stopped/idle.
		 * 
		 * @param state
		 *            The new scroll state.
		 * @see ViewPager#SCROLL_STATE_IDLE
		 * @see ViewPager#SCROLL_STATE_DRAGGING
		 * @see ViewPager#SCROLL_STATE_SETTLING
		 */
		void onPageScrollStateChanged(int state);

		/**
		 * This method will be invoked when the current page is scrolled,either
		 * as part of a programmatically initiated smooth scroll or a user
		 * initiated touch scroll.
		 * 
		 * @param position
		 *            Position index of the first page currently being
		 *            displayed. Page position+1 will be visible if
		 *            positionOffset is nonzero.
		 * @param positionOffset
		 *            Value from [0, 1) indicating the offset from the page at
		 *            position.
		 * @param positionOffsetPixels
		 *            Value in pixels indicating the offset from position.
		 */
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		/**
		 * This method will be invoked when a new page becomes selected.
		 * Animation is not necessarily complete.
		 * 
		 * @param position
		 *            Position index of the new selected page.
		 */
		void onPageSelected(int position);

	}

}
