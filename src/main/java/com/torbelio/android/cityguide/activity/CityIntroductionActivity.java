/*
 * Presents the city introduction as a paged reader: a home page, followed by pages split from each
 * introduction entry's text, all held in one CustomViewPager. The pages need the pager's measured
 * size, so onCreate only sets up the title bar and a one-shot layout listener. That listener
 * measures the pager and then calls initContentView. initContentView paginates each entry with
 * ReadViewGroup, adds one page per ReadView, and records in mPagePos where each entry starts;
 * onItemClick uses those positions to jump. onPageSelected hides the sort button on the home page
 * and shows it on every other page. The guide image stays visible until it is tapped once.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.db.domain.CityIntroduction;
import com.torbelio.android.cityguide.popwindow.CityIntroductionSortTypeWindow;
import com.torbelio.android.cityguide.pref.AppConfigPrefs;
import com.torbelio.android.cityguide.view.CityIntroductionHomeView;
import com.torbelio.android.cityguide.view.CustomViewPager;
import com.torbelio.android.cityguide.view.CustomViewPager.OnCumstomPageChangeListener;
import com.torbelio.android.cityguide.view.ReadViewGroup;
import com.torbelio.android.cityguide.view.ReadViewGroup.ReadView;
import com.torbelio.lib.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CityIntroductionActivity extends BaseActivity implements OnItemClickListener, OnCumstomPageChangeListener {

	/**
	 * Carries the title string from startActivity, which is handed unchanged to
	 * CityIntroductionHomeView.
	 */
	private static final String	EXTRA_KEY_TITLE_RES	= "extra.key.title.res";
	private CityIntroductionSortTypeWindow	mCityIntroductionSortTypeWindow;
	private CustomViewPager			mHomeViewPager;
	private ImageButton				mIbtnSortType;
	private String					mTitleRes;
	/**
	 * Index 0 holds the page width and index 1 the usable page height in pixels. Both are filled
	 * by the layout listener before initContentView passes them to ReadViewGroup.
	 */
	private final int[]				mContentData	= new int[2];
	private View					mTitleBarView;
	//存储每个父级条目对应的起始页位置
	private List<Integer>			mPagePos		= new ArrayList<Integer>();
	//Cursor高度与末行间距（dp），从内容区高度中扣除
	private int						mCursorHeight	= 22;
	private int						mLastLinePadding = 8;
	private ImageView				mIvGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleRes = getIntent().getStringExtra(EXTRA_KEY_TITLE_RES);
		setContentViewBackTextIbtnTitleBar(R.layout.act_city_introduction);

		initTitleView();
	}

	private void initTitleView() {
		mIvGuide = (ImageView) findViewById(R.id.ivGuide);
		// The guide overlay starts visible and is hidden here unless the preferences report that
		// the introduction is being opened for the first time.
		if (!AppConfigPrefs.getInstance(getApplicationContext()).isFirstOpenIntro()) {
			mIvGuide.setVisibility(View.GONE);
		}
		mIvGuide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mIvGuide.setVisibility(View.GONE);
				AppConfigPrefs.getInstance(getApplicationContext()).setFirstOpenIntro();
			}
		});

		final CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.homeViewPager);
		ViewTreeObserver vto = viewPager.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed first so this runs only once; later layout passes would otherwise
				// rebuild the content and add every page again.
				viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int height = viewPager.getHeight();
				int width = viewPager.getWidth();
				// Swapping makes width the shorter side, so pagination always assumes portrait; a
				// 1280x720 pager gives width 720 and height 1280.
				if (height < width) {
					int temp = height;
					height = width;
					width = temp;
				}
				mContentData[0] = width;
				// Subtracts the cursor height and last-line padding, 22 + 8 = 30 dp converted to
				// pixels, so text never runs under the page cursor.
				mContentData[1] = height - DensityUtil.dip2px(getApplicationContext(), mCursorHeight+mLastLinePadding);
				initContentView();
			}
		});

		final ViewPager pageContentView = viewPager.getPageContentView();
		vto = pageContentView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				pageContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		ImageButton ibtnLeft = (ImageButton) getTitleBarLeftView();
		ibtnLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBarView = getTitleBarView();
		getTitleBarMidTextView()
				.setText(getResources().getString(R.string.fmt_city_introduce, getResources().getString(R.string.city_name)));
		mIbtnSortType = (ImageButton) getTitleBarRightView();
		mIbtnSortType.setImageResource(R.drawable.ic_city_introduction_sort);
		// Hidden at first because the pager starts on the home page; onPageSelected toggles it
		// from then on.
		mIbtnSortType.setVisibility(View.GONE);
		mIbtnSortType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCityIntroductionSortPopWindow();
			}
		});
	}

	private void initContentView() {
		mHomeViewPager = (CustomViewPager) findViewById(R.id.homeViewPager);
		mHomeViewPager.setOnCumstomPageChangeListener(this);
		LocalActivityManager mLocalActivityManager = new LocalActivityManager(this, true);
		mHomeViewPager.setup(mLocalActivityManager);

		CityIntroductionHomeView cityIntroductionHomeView = new CityIntroductionHomeView(getApplicationContext(), this, this, mTitleRes);
		cityIntroductionHomeView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The home view is added first and so becomes page 0, which is why entry start pages are
		// offset by one below.
		CustomViewPager.PageSpec mHomeSpec = mHomeViewPager.newPageSpec().setPageContent(cityIntroductionHomeView).setPageIndicator();
		mHomeViewPager.addPage(mHomeSpec);
		List<CityIntroduction> cityIntroList = getCityGuideBusiness().getCityIntroductions();
		ReadViewGroup readViewGroup;
		CityIntroduction cityIntro;
		// The same list order defines the indexes of mPagePos, so any list-position callback must
		// use this order.
		int size = cityIntroList.size();
		int count = 0;
		for (int i = 0; i < size; ++i) {
			cityIntro = cityIntroList.get(i);
			readViewGroup = new ReadViewGroup(getApplicationContext(), cityIntro.getContent(), cityIntro.getName(), mContentData[0],
					mContentData[1]);
			ReadView readView;
			int childSize = readViewGroup.getReadViews().size();
			//记录该条目起始页的页码
			mPagePos.add(count + 1);
			for (int j = 0; j < childSize; ++j) {
				readView = readViewGroup.getReadViews().get(j);
				CustomViewPager.PageSpec spec = mHomeViewPager.newPageSpec().setPageContent(readView).setPageIndicator();
				mHomeViewPager.addPage(spec);
				++count;
			}
		}

		// Called once after every page is added, so the pager is built with the full page set.
		mHomeViewPager.createViewPager();
	}

	public static void startActivity(Activity activity, String title) {
		Intent intent = new Intent();
		intent.setClass(activity, CityIntroductionActivity.class);
		intent.putExtra(EXTRA_KEY_TITLE_RES, title);
		activity.startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position must index the entries in the order returned by getCityIntroductions; a
		// position past the last entry throws IndexOutOfBoundsException.
		mHomeViewPager.setCurrentPage(mPagePos.get(position));
	}

	private void showCityIntroductionSortPopWindow() {
		// Created lazily on the first tap and reused afterwards. It is anchored to the title bar
		// with an x offset equal to the bar's width.
		if (mCityIntroductionSortTypeWindow == null) {
			mCityIntroductionSortTypeWindow = new CityIntroductionSortTypeWindow(this, getApplicationContext(), this);
		}
		mCityIntroductionSortTypeWindow.showAsDropDown(mTitleBarView, mTitleBarView.getWidth(), 0);
	}

	public ImageView getIvGuide() {
		return mIvGuide;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int position) {
		// Page 0 is the home view, where sorting is hidden; every reading page shows the button.
		if (position == 0) {
			mIbtnSortType.setVisibility(View.GONE);
		} else {
			mIbtnSortType.setVisibility(View.VISIBLE);
		}
	}

}
