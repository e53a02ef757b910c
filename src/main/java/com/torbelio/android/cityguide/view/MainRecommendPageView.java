/*
 * Builds the main screen's recommend page. It inflates a layout with three blocks of four
 * TitleTagImageView tiles, sizes them from the screen width and fills them from the city's
 * CityTopic list, where topic index = block*4 + tile. It routes tile clicks to the introduction,
 * browser or subject detail screens. A banner image in the first block is fetched over HTTP
 * whenever the network is up, and its mask view carries category tags that pick the click target.
 * onMainActivityCreate must run first, because it sets the sizes, the topic list and the view
 * fields the other methods use.
 */
package com.torbelio.android.cityguide.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.activity.BrowserActivity;
import com.torbelio.android.cityguide.activity.CityIntroductionActivity;
import com.torbelio.android.cityguide.activity.CitySubjectDetailActivity;
import com.torbelio.android.cityguide.activity.MainActivity;
import com.torbelio.android.cityguide.activity.PoiDetailActivity;
import com.torbelio.android.cityguide.db.domain.CityTopic;
import com.torbelio.android.cityguide.db.domain.MainRecommendData;
import com.torbelio.android.cityguide.db.domain.RecommendTopPic;
import com.torbelio.android.cityguide.http.request.RequestUtil;
import com.torbelio.android.cityguide.http.response.RecommendTopPicResponse;
import com.torbelio.lib.asyncimage.AsyncImageView;
import com.torbelio.lib.http.task.HttpTask;
import com.torbelio.lib.util.DensityUtil;
import com.torbelio.lib.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class MainRecommendPageView extends MainBasePageView implements View.OnClickListener{

	/**小view之间的中间padding*/
	private int midPadding = 3;
	/**
	 * Example: a 1080 px screen at density 3 makes 3 dp = 9 px, so width = 1080 - 18 = 1062,
	 * heightTop = 531 and heightBottom = 531 - 9 = 522.
	 */
	private int width;
	private int heightTop;
	private int heightBottom;

	/**
	 * These fields hold only the tiles of the block last passed to initView, so fillData(pos) must
	 * follow initView for the same block.
	 */
	private TitleTagImageView mTtiv0;
	private TitleTagImageView mTtiv1;
	private TitleTagImageView mTtiv2;
	private TitleTagImageView mTtiv3;

	/**
	 * Must hold at least 12 topics, since fillData and onClick index up to 2*4+3 = 11.
	 */
	private List<CityTopic> cityTopics;
	private AsyncImageView mIvIcon;
	private ImageView mIvIconMask;

	public MainRecommendPageView(MainActivity mainActivity) {
		super(mainActivity);
	}

	@Override
	public void onMainActivityCreate() {
		super.onMainActivityCreate();
		// Inflates into this view, so every later findViewById call depends on this line running
		// first.
		getMainActivity().getLayoutInflater().inflate(R.layout.act_main_recommend_page, this);

		// Sizes must exist before initContentView, because initView copies them into the tiles'
		// layout params.
		initData();

		initContentView();
		// Runs after initGoneTitleView, because the response handler uses mIvIcon and mIvIconMask.
		startTopPicHttpTask();
	}

	private void initData() {
		width = DeviceUtil.getScreenWidth(getMainActivity().getApplicationContext()) - DensityUtil.dip2px(getMainActivity().getApplicationContext(), midPadding)*2;
		heightTop = width / 2;
		heightBottom = heightTop - DensityUtil.dip2px(getMainActivity().getApplicationContext(), midPadding);
	}

	@Override
	public void onNetworkEnabled(Intent connIntent) {
		super.onNetworkEnabled(connIntent);
		// Each time the network returns, a new request is sent, so the banner can be refreshed
		// more than once.
		startTopPicHttpTask();
	}

	private void initContentView() {
		String cityName = this.getResources().getString(R.string.city_name);
		MainRecommendData mrd = getMainActivity().getCityGuideBusiness().getMainRecommendData(cityName);
		cityTopics = mrd.getCityTopics();
		RelativeLayout rlOut = (RelativeLayout) this.findViewById(R.id.llOut0);
		initView(rlOut, 0);
		fillData(0);

		RelativeLayout rlOut1 = (RelativeLayout) this.findViewById(R.id.llOut1);
		initView(rlOut1, 1);
		fillData(1);

		RelativeLayout rlOut2 = (RelativeLayout) this.findViewById(R.id.llOut2);
		initView(rlOut2, 2);
		fillData(2);

		initGoneTitleView();
	}

	/**
	 * 动态设置列表item布局
	 * @param rlOut
	 * @param pos
	 */
	private void initView(RelativeLayout rlOut, int pos) {
		// This first object is discarded at once, because each tile's existing params are edited
		// instead.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
		mTtiv0 = (TitleTagImageView) rlOut.findViewById(R.id.iv0);
		lp = (RelativeLayout.LayoutParams) mTtiv0.getLayoutParams();
		lp.width = width;
		lp.height = heightTop;
		mTtiv0.setLayoutParams(lp);
		// onClick later reads the clicked view's plain tag as the tile id and its
		// R.id.view_position tag as the block index.
		mTtiv0.setMaskTag(R.id.view_position, pos, R.id.iv0);

		mTtiv1 = (TitleTagImageView) rlOut.findViewById(R.id.iv1);
		lp = (RelativeLayout.LayoutParams) mTtiv1.getLayoutParams();
		// This tile gets the transposed size, heightTop wide and width tall.
		lp.width = heightTop;
		lp.height = width;
		mTtiv1.setLayoutParams(lp);
		mTtiv1.setMaskTag(R.id.view_position, pos, R.id.iv1);

		mTtiv2 = (TitleTagImageView) rlOut.findViewById(R.id.iv2);
		lp = (RelativeLayout.LayoutParams) mTtiv2.getLayoutParams();
		lp.width = heightBottom;
		lp.height = heightTop;
		mTtiv2.setLayoutParams(lp);
		mTtiv2.setMaskTag(R.id.view_position, pos, R.id.iv2);

		mTtiv3 = (TitleTagImageView) rlOut.findViewById(R.id.iv3);
		lp = (RelativeLayout.LayoutParams) mTtiv3.getLayoutParams();
		lp.width = heightBottom;
		lp.height = heightBottom;
		mTtiv3.setLayoutParams(lp);
		mTtiv3.setMaskTag(R.id.view_position, pos, R.id.iv3);
	}
	/**
	 * 填入数据
	 * @param pos
	 */
	public void fillData(int pos) {
		List<TitleTagImageView.TitleTagIVInfo> titleTagIVInfoList = new ArrayList<TitleTagImageView.TitleTagIVInfo>();
		for (int i = 0; i < 4; i++) {
			// Example: block 2, tile 3 reads index 11.
			CityTopic cityTopic = cityTopics.get(pos * 4 + i);
			String titleTag;
			// Three fixed tiles get fixed captions. All other tiles show the topic's POI count
			// followed by a suffix.
			if (pos == 0 && i == 0) {
				String cityName = this.getResources().getString(R.string.city_name);
				titleTag = cityName + "旅行实用信息大全";
			}else if (pos == 2 && i == 2) {
				titleTag = "其他穷游er的"+getMainActivity().getApplicationContext().getString(R.string.city_name)+"之旅";
			}else if (pos == 2 && i == 3) {
				titleTag = "你可能想知道的";
			} else {
				titleTag = cityTopic.getPoiCount() + "旅行地";
			}
			int bkResId;
			// Tile 0 and tile 1 each get their own placeholder, and tiles 2 and 3 share a third.
			if (i == 0) {
				bkResId = R.drawable.bg2_recommend_def_21;
			}else if (i == 1) {
				bkResId = R.drawable.bg2_recommend_def_12;
			} else {
				bkResId = R.drawable.bg2_recommend_def_11;
			}
			// This page is passed in as the OnClickListener, so a tile tap reaches onClick below.
			TitleTagImageView.TitleTagIVInfo titleTagIVInfo = new TitleTagImageView.TitleTagIVInfo(cityTopic.getPicHorUri(), bkResId, cityTopic.getTitle(), titleTag, this);
			titleTagIVInfoList.add(titleTagIVInfo);
		}
		mTtiv0.fillData(titleTagIVInfoList.get(0));
		mTtiv1.fillData(titleTagIVInfoList.get(1));
		mTtiv2.fillData(titleTagIVInfoList.get(2));
		mTtiv3.fillData(titleTagIVInfoList.get(3));
	}

	@Override
	protected void onFinishInflate() {

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	public void onClick(View v) {
		// Unboxing fails with an exception if the view lacks either tag.
		int viewId = (Integer) v.getTag();
		int position = (Integer) v.getTag(R.id.view_position);
		// Block 0 tile 0 opens the city introduction. Block 2 tiles 2 and 3 open the topic's web
		// URL in the browser. Every other tile falls through to the subject detail screen.
		if (position == 0) {
			if(R.id.iv0 == viewId){
				CityTopic ct = cityTopics.get(0);
				getMainActivity().onUmengEvent("RecClick", ct.getTitle());
				CityIntroductionActivity.startActivity(getMainActivity(), ct.getPicHorUri());
				return;
			}
		} else if(position == 2) {
			if (R.id.iv2 == viewId || R.id.iv3 == viewId) {
				String cityName = this.getResources().getString(R.string.city_name);
				int itemPos; 
				String title;
				if (R.id.iv2 == viewId) {
					itemPos = position*4+2;
					title = getResources().getString(R.string.fmt_city_forum_travelnote, cityName);
				} else {
					//iv3 == viewId
					itemPos = position*4+3;
					title = getResources().getString(R.string.fmt_city_question_answer, cityName);
				}

				CityTopic ct = cityTopics.get(itemPos);
				getMainActivity().onUmengEvent("RecClick", ct.getTitle());
				String bbsUrl = ct.getWebUrl();
				BrowserActivity.startActivity(getMainActivity(), bbsUrl, title, false);
				return;
			}
		}

		// ct stays null when the view id matches none of the four tiles, and then nothing is
		// started.
		CityTopic ct = null;
		if (R.id.iv0 == viewId) {
			ct = cityTopics.get(position*4);
		} else if (R.id.iv1 == viewId) {
			// Example: block 1 tile 1 gives index 5.
			ct = cityTopics.get(position*4+1);
		} else if (R.id.iv2 == viewId) {
			ct = cityTopics.get(position*4+2);
		} else if (R.id.iv3 == viewId) {
			// R.id.iv3 == viewId
			ct = cityTopics.get(position*4+3);
		}

		if (ct != null) {
			getMainActivity().onUmengEvent("RecClick", ct.getTitle());
			CitySubjectDetailActivity.startActivity(getMainActivity(),ct.getId());
		}
	}

	private void handleTopPicItemClick(View v) {
		// These tags are set only by the banner response handler.
		int categoryType = ((Integer)v.getTag(R.id.category_type)).intValue();
		switch (categoryType) {
		// POI
		case RecommendTopPic.CATEGORY_POI:
			PoiDetailActivity.startActivity(getMainActivity(), (String)v.getTag(R.id.category_value), true);
			break;

		// topic, matched by order number
		case RecommendTopPic.CATEGORY_SUBJECT:
			String subjectId = null;
			// Linear search in which the first topic whose order number equals the tag value wins.
			// If none matches, subjectId stays null and no screen opens.
			for (CityTopic cityTopic : cityTopics) {
				String orderId = (String)v.getTag(R.id.category_value);
				if (orderId.equals(cityTopic.getOrderNum() + "")) {
					subjectId = cityTopic.getId() + "";
					break;
				}
			}
			if (!TextUtils.isEmpty(subjectId)) {
				CitySubjectDetailActivity.startActivity(getMainActivity(), subjectId);
			}
			break;
		// web page
		case RecommendTopPic.CATEGORY_BROWSE_INNER:
			// Unlike the tile links, the banner passes an empty title and true as the last flag.
			BrowserActivity.startActivity(getMainActivity(), (String) v.getTag(R.id.category_value), "", true);
			break;
		// in-app uri
		case RecommendTopPic.CATEGORY_BROWSE_OUTER:
			getMainActivity().startUriActivity((String) v.getTag(R.id.category_value));
			break;
		default:
			break;
		}
	}

	private void initGoneTitleView() {
		RelativeLayout llOut0 = (RelativeLayout) this.findViewById(R.id.llOut0);
		mIvIcon = (AsyncImageView) llOut0.findViewById(R.id.ivIcon);
		// The banner stays hidden until an image has loaded successfully.
		mIvIcon.setVisibility(View.GONE);
		mIvIconMask = (ImageView) llOut0.findViewById(R.id.ivIconMask);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIvIcon.getLayoutParams();
		// Only the width is fixed here. The height is set from the bitmap's aspect ratio once it
		// loads.
		lp.width = width;
		mIvIconMask.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleTopPicItemClick(v);
			}
		});
	}

	private void startTopPicHttpTask() {
		// With the network off, no request is made, and onNetworkEnabled retries later.
		if(!DeviceUtil.isNetworkDisable(getMainActivity().getApplicationContext())){
			new HttpTask<RecommendTopPicResponse>() {

				@Override
				protected void onPostResponse(RecommendTopPicResponse resp) {
					// Responses that arrive after the activity starts finishing are dropped.
					if(!getMainActivity().isFinishing()){
						if(resp.isSuccess()){
							if (resp.getTopPics() != null && resp.getTopPics().size() > 0) {
								// Only the first top picture is shown, even when the response
								// holds several.
								RecommendTopPic recommendTopPic = resp.getTopPics().get(0);
								mIvIcon.setImageTaskListener(new AsyncImageView.ImageTaskListener() {

									@Override
									public void onImageTaskPre(AsyncImageView aiv, String imageUri) {
									}

									@Override
									public void onImageTaskLoaded(AsyncImageView aiv, String imageUri, boolean isAllTaskSuccess) {
										// The banner becomes visible only when every image task
										// succeeded.
										if (isAllTaskSuccess) {
											mIvIcon.setVisibility(View.VISIBLE);
										}
									}

									@Override
									public Bitmap onImageTaskCreateBitmap(
											AsyncImageView aiv, String imageUri,
											Bitmap bitmap) {
										// keep the image's aspect ratio at full width
										RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIvIcon.getLayoutParams();
										lp.width = width;
										// Example: width 1062 and a 750x300 bitmap give
										// 1062*300/750f = 424.8, which truncates to 424.
										lp.height =  (int) (width * bitmap.getHeight()/(bitmap.getWidth() * 1f));
										return bitmap;
									}

									@Override
									public void onImageLoadedFromCache(AsyncImageView aiv, String imageUri, boolean isAllTaskSuccess) {
									}

									@Override
									public void onImageTaskCancelled(AsyncImageView aiv, String imageUri) {

									}
								});
								// The wide tile placeholder is shown while the remote image loads.
								mIvIcon.setAsyncImage(recommendTopPic.getRemotePicUri(), R.drawable.bg2_recommend_def_21);

								// These two tags drive handleTopPicItemClick when the mask is
								// tapped.
								mIvIconMask.setTag(R.id.category_type, recommendTopPic.getCategoryByMode());
								mIvIconMask.setTag(R.id.category_value, recommendTopPic.getValueByMode());										
							} else {
								// An empty list hides the banner. A response that is not
								// successful leaves it as it was.
								mIvIcon.setVisibility(View.GONE);
							}
						}
					}
				}

				@Override
				protected void onPostException(Exception e) {}

			}.execute(RequestUtil.getRecommendTopPics(), new RecommendTopPicResponse());
		}
	}

}
