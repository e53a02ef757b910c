/*
 * Shows the full detail page for one point of interest: name, cover photo, introduction, tips,
 * contact rows, comments, nearby links and a toolbar for the logged-in user's "been", "want to go"
 * and comment actions. onCreate loads the detail from local storage by the id in the launching
 * intent, then builds the title bar and content views, adapts the layout to the current
 * orientation, and starts two network requests that fill in the photo count and refresh the user's
 * flags. The toolbar handlers write each change locally and queue an offline task at once, and set
 * hook flags so a slower server reply cannot overwrite it. Login and comment screens are started
 * for a result, and onActivityResult reloads the data and redraws the affected views. The static
 * startActivity overloads check that the id exists before opening the page.
 */
package com.torbelio.android.cityguide.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.adapter.PoiCommentDetailAdapter;
import com.torbelio.android.cityguide.db.domain.Poi;
import com.torbelio.android.cityguide.db.domain.PoiCategory;
import com.torbelio.android.cityguide.db.domain.PoiDetail;
import com.torbelio.android.cityguide.db.domain.UserPoi;
import com.torbelio.android.cityguide.http.request.RequestUtil;
import com.torbelio.android.cityguide.http.response.PoiPhotoResponse;
import com.torbelio.android.cityguide.http.response.UserPoiResponse;
import com.torbelio.android.cityguide.view.tipview.TipView;
import com.torbelio.android.cityguide.view.tipview.WriteCommentTipView;
import com.torbelio.lib.asyncimage.AsyncImageView;
import com.torbelio.lib.http.task.HttpTask;
import com.torbelio.lib.util.DeviceUtil;
import com.torbelio.lib.view.BoldTextView;
import com.torbelio.lib.view.LinearListView;
import com.torbelio.lib.view.RatingView;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class PoiDetailActivity extends BaseActivity {

	public static final String	TAG									= "PoiDetailActivity";

	public static final String	EXTRA_INTEGER_POI_ID				= "poiid";
	public static final String	EXTRA_BOOLEAN_POI_SHOWMAP			= "showmap";

	/**
	 * Request codes for onActivityResult: remark and comment both trigger a comment refresh, login
	 * triggers a user data refresh.
	 */
	private final int			REQ_CODE_POIREMARK					= 1;
	private final int			REQ_CODE_LOGIN						= 2;
	private final int			REQ_CODE_COMMENT					= 3;

	/**
	 * Rebuilt by initData on create and after every successful login or comment result, so
	 * listeners must read it at click time rather than caching its values.
	 */
	private PoiDetail			mPoiDetail;

	private FrameLayout			mFlAskTheWayDiv;
	private ImageView			mIvAskTheWayModeTip;
	/**
	 * Non-null only while the first-run ask-the-way overlay is attached; the overlay's tap handler
	 * and removeAskTheWayTipViewIfNeed both clear it, so the overlay is removed at most once.
	 */
	private RelativeLayout		mRootView;
	private WriteCommentTipView mWctv;

	private BoldTextView		mBtvPoiCommentTitle;
	private LinearListView		mLlvPoiComment;
	private TextView			mTvBrowsePoiComment;
	private RatingView			mRvCommentRating;
	private TextView			mTvCommentCount;

	private Button				mBtnBeen;
	private Button				mBtnPoiWantgo;
	private Button				mBtnRemark;

	/**
	 * Set once the user toggles a flag on this page; the server status reply then leaves that flag
	 * alone so the local choice wins.
	 */
	private boolean				mPoiBeenHook;
	private boolean				mPoiWantgoHook;
	/**
	 * True only when a comment tap hit the login prompt; onLoginResult then opens the comment
	 * editor and resets it.
	 */
	private boolean				mAutoShowCommentEditHook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The steps run in this order because the title and content builders read mPoiDetail, and
		// the orientation switch uses mFlAskTheWayDiv and mRootView set by initAskTheWayViews.
		setContentViewBackTextLine2Ibtn2TitleBar(R.layout.act_poi_detail);
		initData();
		initTitleView();
		initContentView();
		switchContentViewByOrientation();
		updateDataFormServer();
	}

	private void initData() {
		// A uid of 0 means no user is logged in, so no per-user state is looked up and null is
		// passed instead.
		int uid = getAppConfigPrefs().getUserUid();
		int poiId = getIntent().getIntExtra(EXTRA_INTEGER_POI_ID, 0);
		if (uid == 0) {
			mPoiDetail = getCityGuideBusiness().getPoiDetailById(poiId, uid, null);
		} else {
			UserPoi userPoi = getUserBusiness().getUserPoiState(uid, poiId);
			mPoiDetail = getCityGuideBusiness().getPoiDetailById(poiId, uid, userPoi);
		}
	}

	private void initTitleView() {
		getTitleBarLeftView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv = getTitleBarMidTextView();
		tv.setText(mPoiDetail.getFiltedName());
		tv = getTitleBarMidTextViewLine2();
		// The second title line is hidden when there is no foreign name or when it would only
		// repeat the Chinese name.
		if (mPoiDetail.isForeignNameEmpty() || mPoiDetail.isChineseForeignNameSame()) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(mPoiDetail.getForeignName());
		}
		ImageButton ibtn = (ImageButton) getTitleBarRightView();
		ibtn.setImageResource(R.drawable.ic2_share);
		ibtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharePoiActivity.startActivity(PoiDetailActivity.this, mPoiDetail.getId(), mPoiDetail.getFiltedName(),
						mPoiDetail.getPic320_180());
			}
		});

		// The map button is shown only when the intent extra allows it (default true) and the POI
		// location is usable; otherwise it becomes INVISIBLE, which keeps its space in the title
		// bar.
		ImageButton ibtnMap = (ImageButton) getTitleBarRightViewInside();

		if (getIntent().getBooleanExtra(EXTRA_BOOLEAN_POI_SHOWMAP, true)) {
			ibtnMap.setImageResource(R.drawable.ic2_map);
			if (mPoiDetail.isLocationUseful()) {
				ibtnMap.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startMainMapActicity();
					}
				});
			} else {
				ibtnMap.setVisibility(View.INVISIBLE);
			}
		} else {
			ibtnMap.setVisibility(View.INVISIBLE);
		}

	}

	private void initContentView() {
		initPoiCoverViews();
		initPoiInfoViews();
		initPoiCommentViews();
		initPoiNearViews();
		initToolbarView();
		initAskTheWayViews();

		// The invalidate calls fill views from mPoiDetail and depend on the fields set by the init
		// calls above, so they must come last.
		invalidateAllCommentViews();
		invalidateToolbarView();
	}

	/** 设置小区图 **/
	private void initPoiCoverViews() {
		mWctv = (WriteCommentTipView) findViewById(R.id.wctv);
		// Tapping the write-comment tip acts like pressing the comment button, then hides the tip.
		mWctv.setOnTipViewClickListener(new TipView.OnTipViewClickListener() {
			@Override
			public void onTipViewClick(TipView v) {
				mBtnRemark.performClick();
				onUmengEvent("DropdownClickComment");
				v.hide();
			}
		});

		AsyncImageView aiv = (AsyncImageView) findViewById(R.id.aivPoiCover);
		// 按屏幕宽度计算16:9的高度
		aiv.getLayoutParams().height = DeviceUtil.getHeight169ByScreen(getApplicationContext());
		// When the small 320x180 image is reported present, it is passed along with the 800x450
		// URL; otherwise the large image fades in over a default icon.
		if (AsyncImageView.checkRemoteImageExists(mPoiDetail.getPic320_180())) {
			aiv.setAsyncImage(mPoiDetail.getPic800_450(), mPoiDetail.getPic320_180());
		} else {
			aiv.setAsyncImageFadeIn(mPoiDetail.getPic800_450(), R.drawable.ic2_poi_icon_def_large);
		}

		findViewById(R.id.vPoiCover).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PoiPhotoAlbumActivity.startActivity(PoiDetailActivity.this, mPoiDetail.getId(),
						mPoiDetail.getFiltedName(), mPoiDetail.getForeignName());
			}
		});

		// 设置tag
		TextView tv = (TextView) findViewById(R.id.tvPoiTagDesc);
		tv.setText(mPoiDetail.getTagText());

		mRvCommentRating = (RatingView) findViewById(R.id.rvPoiRemarkRating);
		mTvCommentCount = (TextView) findViewById(R.id.tvPoiCommentCount);
		Button btnGotoPoiComment = (Button) findViewById(R.id.btnGotoPoiComment);
		btnGotoPoiComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PoiCommentActivity.startActivityForResult(PoiDetailActivity.this, REQ_CODE_COMMENT, mPoiDetail.getId(),
						mPoiDetail.getFiltedName(), mPoiDetail.getForeignName());
			}
		});
	}

	/** 设置介绍 小贴士 基本信息 **/
	private void initPoiInfoViews() {

		// Each section is hidden with GONE when its content is empty, so empty sections take no
		// space.
		if (mPoiDetail.introductionIsEmpty()) {
			findViewById(R.id.llPoiIntroductionDiv).setVisibility(View.GONE);
		} else {
			TextView tv = (TextView) findViewById(R.id.btvBtnMoreIntroduction);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PoiIntroductionActivity.startActivity(PoiDetailActivity.this, mPoiDetail.getIntroduce());
				}
			});
			TextView tvIntroduction = (TextView) findViewById(R.id.tvPoiIntroduction);
			tvIntroduction.setText(mPoiDetail.getIntroduce());

		}

		if (mPoiDetail.isTipsContentEmpty()) {
			findViewById(R.id.llPoiTipDiv).setVisibility(View.GONE);
		} else {
			TextView tv = (TextView) findViewById(R.id.tvPoiTip);
			tv.setText(mPoiDetail.getTip());
		}

		if (mPoiDetail.baseInfoIsEmpty()) {
			findViewById(R.id.llBaseInfoDiv).setVisibility(View.GONE);
		} else {
			// Tracks the last visible row; the rows are checked in fixed order address, arrival,
			// opening time, ticket, phone, website, and each visible one overwrites it.
			RelativeLayout lastDiv = null;
			if (mPoiDetail.isAddressEmpty()) {
				findViewById(R.id.rlPoiAddressDiv).setVisibility(View.GONE);
			} else {
				TextView tv = (TextView) findViewById(R.id.tvPoiAddress);
				tv.setText(mPoiDetail.getAddress());
				lastDiv = (RelativeLayout) findViewById(R.id.rlPoiAddressDiv);
				// The address row links to the map only under the same two conditions that show
				// the title bar map button.
				if (mPoiDetail.isLocationUseful() && getIntent().getBooleanExtra(EXTRA_BOOLEAN_POI_SHOWMAP, true)) {
					findViewById(R.id.ivPoiAddressArrow).setVisibility(View.VISIBLE);
					lastDiv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							startMainMapActicity();
						}
					});
				}
			}
			if (mPoiDetail.isWaytoEmpty()) {
				findViewById(R.id.rlPoiArriveDiv).setVisibility(View.GONE);
			} else {
				lastDiv = (RelativeLayout) findViewById(R.id.rlPoiArriveDiv);
				TextView tv = (TextView) findViewById(R.id.tvPoiArrive);
				tv.setText(mPoiDetail.getWayto());
			}
			if (mPoiDetail.isOpenTimeEmpty()) {
				findViewById(R.id.rlPoiOpenTimeDiv).setVisibility(View.GONE);
			} else {
				lastDiv = (RelativeLayout) findViewById(R.id.rlPoiOpenTimeDiv);
				TextView tv = (TextView) findViewById(R.id.tvPoiOpenTime);
				tv.setText(mPoiDetail.getOpenTime());
			}
			if (mPoiDetail.isTicketEmpty()) {
				findViewById(R.id.rlPoiTicketDiv).setVisibility(View.GONE);
			} else {
				lastDiv = (RelativeLayout) findViewById(R.id.rlPoiTicketDiv);
				TextView tv = (TextView) findViewById(R.id.tvPoiTicket);
				tv.setText(mPoiDetail.getTicket());
			}
			if (mPoiDetail.isPhoneEmpty()) {
				findViewById(R.id.rlPoiPhoneNumDiv).setVisibility(View.GONE);
			} else {
				TextView tv = (TextView) findViewById(R.id.tvPoiPhoneNum);
				tv.setText(mPoiDetail.getPhone());
				lastDiv = (RelativeLayout) findViewById(R.id.rlPoiPhoneNumDiv);
				lastDiv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showCallAlertDialog();
					}
				});
			}
			if (mPoiDetail.isWebSiteEmpty()) {
				findViewById(R.id.rlPoiWebSiteDiv).setVisibility(View.GONE);
			} else {
				TextView tv = (TextView) findViewById(R.id.tvPoiWebSite);
				tv.setText(mPoiDetail.getWebSite());
				lastDiv = (RelativeLayout) findViewById(R.id.rlPoiWebSiteDiv);
				lastDiv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						BrowserActivity.startActivity(PoiDetailActivity.this, mPoiDetail.getWebSite(),
								mPoiDetail.getFiltedName(), false);
					}
				});
			}
			// 去掉最后一个条目的最后一个子View
			if (lastDiv != null && lastDiv.getId() != R.id.rlPoiWebSiteDiv) {
				lastDiv.removeViewAt(lastDiv.getChildCount() - 1);
			}
		}
	}

	private void initPoiCommentViews() {
		mLlvPoiComment = (LinearListView) findViewById(R.id.llvPoiComment);
		mBtvPoiCommentTitle = (BoldTextView) findViewById(R.id.btvPoiCommentTitle);
		mTvBrowsePoiComment = (TextView) findViewById(R.id.tvBrowsePoiComment);
		mTvBrowsePoiComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PoiCommentActivity.startActivityForResult(PoiDetailActivity.this, REQ_CODE_COMMENT,
						mPoiDetail.getId(), mPoiDetail.getFiltedName(), mPoiDetail.getForeignName());
			}
		});
	}

	/** 周边景点、美食、住宿 **/
	private void initPoiNearViews() {
		// All three nearby links need a usable location, so without one the whole nearby section
		// is hidden.
		if (mPoiDetail.isLocationUseful()) {
			RelativeLayout rlbtnNearViewSpot = (RelativeLayout) findViewById(R.id.rlbtnPoiNearViewSpot);
			rlbtnNearViewSpot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NearPoiListActivity.startActivity(PoiDetailActivity.this, mPoiDetail, PoiCategory.CATEGORY_VIEWSPOT);
				}
			});
			RelativeLayout rlbtnNearEatery = (RelativeLayout) findViewById(R.id.rlbtnPoiNearEatery);
			rlbtnNearEatery.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NearPoiListActivity.startActivity(PoiDetailActivity.this, mPoiDetail, PoiCategory.CATEGORY_EATERY);
				}
			});
			RelativeLayout rlbtnNearHotel = (RelativeLayout) findViewById(R.id.rlbtnPoiNearHotel);
			rlbtnNearHotel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DestHotelListActivity.startActivity(PoiDetailActivity.this, mPoiDetail.getId(),
							mPoiDetail.getFiltedName());
				}
			});
		} else {
			findViewById(R.id.llPoiNearDiv).setVisibility(View.GONE);
		}
	}

	/** Toolbar **/
	private void initToolbarView() {
		// Both toggles compute the new state first and set it on the view only when the handler
		// returns true; a handler that shows the login prompt returns false, so the button keeps
		// its old look.
		mBtnBeen = (Button) findViewById(R.id.cbPoiBeen);
		mBtnBeen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 在调用函数之后再执行view.setSelected
				boolean selected = !v.isSelected();
				boolean result = onPoiBeenClick(selected);
				if (result) {
					v.setSelected(selected);
				}
			}
		});

		mBtnPoiWantgo = (Button) findViewById(R.id.cbPoiWant);
		mBtnPoiWantgo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 在调用函数之后再执行view.setSelected
				boolean selected = !v.isSelected();
				boolean result = onPoiWantgoClick(selected);
				if (result) {
					v.setSelected(selected);
				}
			}
		});

		mBtnRemark = (Button) findViewById(R.id.btnPoiRemark);
		// Logs an analytics event after handling each press.
		mBtnRemark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onPoiRemarkClick();
				onUmengEvent("DetailClickComment2");
			}
		});
	}

	private void initAskTheWayViews() {
		mFlAskTheWayDiv = (FrameLayout) findViewById(R.id.flAskTheWayDiv);
		TextView tv = (TextView) findViewById(R.id.tvPoiNameLocalShow);
		// Each of the three names shows only when its string is non-empty; these views live in the
		// ask-the-way panel that switchContentViewByOrientation shows in landscape.
		if (mPoiDetail.getNameLocal().length() == 0) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(mPoiDetail.getNameLocal());
		}

		tv = (TextView) findViewById(R.id.tvPoiNameForeignShow);
		if (mPoiDetail.getForeignName().length() == 0) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(mPoiDetail.getForeignName());
		}

		tv = (TextView) findViewById(R.id.tvPoiNameCnShow);
		tv.setText(mPoiDetail.getNameCn());
		if (mPoiDetail.getNameCn().length() == 0) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(mPoiDetail.getNameCn());
		}

		// On the first visit only, a dimmed full-screen overlay explains the ask-the-way mode, and
		// the screen is held in portrait while it is up; the preference is marked done at once, so
		// later visits skip it.
		if (getAppConfigPrefs().isFirstOpenPoiDetail()) {
			// 将向导显示时的横屏幕禁止掉
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mRootView = (RelativeLayout) findViewById(R.id.rlPoiDetailRoot);
			mIvAskTheWayModeTip = new ImageView(this);
			mIvAskTheWayModeTip.setBackgroundColor(0xA5000000);
			mIvAskTheWayModeTip.setImageResource(R.drawable.ic2_asktheway_tip);
			mRootView.addView(mIvAskTheWayModeTip, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			// Tapping the overlay removes it and releases the orientation lock; the mRootView
			// check stops a second removal if the landscape switch has already taken it off.
			mIvAskTheWayModeTip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mRootView != null) {
						mRootView.removeView(v);
						mRootView = null;
						// 点击空白处将横屏取消，这样就可以根据感应，自动横屏
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					mIvAskTheWayModeTip = null;
				}
			});
			// Even if the overlay is never tapped, the orientation lock is released after 3000 ms,
			// and turning the device then takes the landscape path, which removes the overlay.
			mIvAskTheWayModeTip.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 向导显示3S以后将屏幕变为根据感应自动横屏
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}, 3000);

			getAppConfigPrefs().setFirstOpenPoiDetailCompleted();
		}

	}

	///**********************************************************************
	//*
	//* 更新图片数 我去过 我想去 相关数据
	//*
	//**********************************************************************/
	private void updateDataFormServer() {
		// Both refresh requests are skipped when the device reports no network; the page then
		// shows only the stored data.
		if (!DeviceUtil.isNetworkDisable(this)) {
			startImageCountUpdateTask();
			startUserPoiStatusUpdateTask();
		}
	}

	private void startUserPoiStatusUpdateTask() {
		final int uid = getAppConfigPrefs().getUserUid();
		// The status request needs a logged-in user and that user's access token.
		if (uid != 0) {
			new HttpTask<UserPoiResponse>() {
				@Override
				protected void onPostResponse(UserPoiResponse resp) {
					// Replies that arrive after the page is closing are dropped, so no views of a
					// finishing activity are touched.
					if (isFinishing()) {
						return;
					}
					// The reply is applied per flag: with no hooks set both flags are saved and
					// shown; with only "been" hooked, just "want to go" is taken from the server,
					// and the reverse; with both hooked nothing changes.
					if (resp.isSuccess()) {
						// 当没有用户操作时,更新数据
						if (!mPoiBeenHook && !mPoiWantgoHook) {
							mPoiDetail.setUserBeen(resp.isBeen());
							mPoiDetail.setUserWantgo(resp.isWantgo());
							getUserBusiness().saveUserPoiWantgoAndBeen(uid, mPoiDetail.getId(), resp.isWantgo(),
									resp.isBeen());
							invalidateToolbarView();
						} else if (!mPoiBeenHook) {
							mPoiDetail.setUserBeen(resp.isBeen());
							getUserBusiness().saveUserPoiBeen(uid, mPoiDetail.getId(), resp.isBeen());
							invalidateToolbarView();
						} else if (!mPoiWantgoHook) {
							mPoiDetail.setUserWantgo(resp.isWantgo());
							getUserBusiness().saveUserPoiWantgo(uid, mPoiDetail.getId(), resp.isWantgo());
							invalidateToolbarView();
						}
					}
				}
			}.execute(RequestUtil.getUserPoiStatus(getAppConfigPrefs().getUserAccessToken(), mPoiDetail.getId()),
					new UserPoiResponse());
		}
	}

	private void startImageCountUpdateTask() {
		final TextView tvPoiPhotoCount = (TextView) findViewById(R.id.tvPoiPhotoCount);
		new HttpTask<PoiPhotoResponse>() {
			@Override
			protected void onPostResponse(PoiPhotoResponse resp) {
				if (isFinishing()) {
					return;
				}
				if (resp.isSuccess()) {
					// A count of zero leaves the photo count view as it is set in the layout.
					if (resp.getTotalNumber() != 0) {
						tvPoiPhotoCount.setVisibility(View.VISIBLE);
						tvPoiPhotoCount.setText(getString(R.string.fmt_poi_photo_count, resp.getTotalNumber()));
					}
				}
			}
		}.execute(RequestUtil.getPoiImageCounHttpTask(mPoiDetail.getId()), new PoiPhotoResponse());
	}

	///**********************************************************************
	//*
	//*  布局屏幕尺寸变化 适配
	//*
	//**********************************************************************/
	private void switchContentViewByOrientation() {

		// Portrait clears full screen and the no-limits layout flag, restores the title bar,
		// resizes the cover for the new width and hides the ask-the-way panel; landscape goes full
		// screen and shows only that panel.
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			AsyncImageView aiv = (AsyncImageView) findViewById(R.id.aivPoiCover);
			aiv.getLayoutParams().height = DeviceUtil.getHeight169ByScreen(getApplicationContext());
			mFlAskTheWayDiv.setVisibility(View.INVISIBLE);
			getTitleBarView().setVisibility(View.VISIBLE);
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			removeAskTheWayTipViewIfNeed();
			mFlAskTheWayDiv.setVisibility(View.VISIBLE);
			getTitleBarView().setVisibility(View.GONE);
		}
	}

	private void removeAskTheWayTipViewIfNeed() {
		// Drops the first-run overlay if it is still attached, so it never covers the landscape
		// panel.
		if (mRootView != null) {
			if (mIvAskTheWayModeTip != null) {
				mRootView.removeView(mIvAskTheWayModeTip);
				mIvAskTheWayModeTip = null;
			}
			mRootView = null;
		}
	}

	///**********************************************************************
	//*
	//* 绑定评论顺序别搞乱
	//*
	//**********************************************************************/

	private void invalidateAllCommentViews() {
		// The adapter gets the loaded comments plus the total count, which can be larger than the
		// list it holds.
		PoiCommentDetailAdapter commentAdapter = new PoiCommentDetailAdapter(getLayoutInflater(),
				mPoiDetail.getComments());
		commentAdapter.setCommentAllCount(mPoiDetail.getCommentCount());

		mRvCommentRating.setRating(mPoiDetail.getRemarkGrade());
		mTvCommentCount.setText(getString(R.string.fmt_unit_comment, mPoiDetail.getCommentCount()));
		// With no comments the whole section is hidden; the rating and count in the cover area are
		// still set above.
		if (commentAdapter.isEmpty()) {
			findViewById(R.id.llPoiCommentDiv).setVisibility(View.GONE);
		} else {
			findViewById(R.id.llPoiCommentDiv).setVisibility(View.VISIBLE);
			mBtvPoiCommentTitle.setText(getResources().getString(R.string.fmt_poi_remark,
					mPoiDetail.getCommentCount()));
			mLlvPoiComment.setAdapter(commentAdapter);
			// The browse-all link appears only for more than three comments; example: a count of 5
			// shows it with 5 in the text, a count of 3 hides it.
			if (mPoiDetail.getCommentCount() > 3) {
				mTvBrowsePoiComment.setVisibility(View.VISIBLE);
				mTvBrowsePoiComment.setText(getString(R.string.fmt_browse_all_remark, mPoiDetail.getCommentCount()));
			} else {
				mTvBrowsePoiComment.setVisibility(View.GONE);
			}
		}
	}

	///**********************************************************************
	//*
	//* Toolbar 失效
	//*
	//**********************************************************************/
	private void invalidateToolbarView() {
		// Button states are always read back from mPoiDetail, so every handler updates the model
		// before calling this.
		mBtnBeen.setSelected(mPoiDetail.isUserBeen());
		mBtnPoiWantgo.setSelected(mPoiDetail.isUserWantgo());
		mBtnRemark.setSelected(mPoiDetail.isRemarked());
	}

	///**********************************************************************
	//*
	//* POI数据变更
	//*
	//**********************************************************************/
	/** POI去过按钮被单击 **/
	protected boolean onPoiBeenClick(boolean changeBeen) {
		boolean result = false;
		if (changeBeen) {
			onUmengEvent("DetailClickBeen2");
		}
		int uid = getAppConfigPrefs().getUserUid();

		// Without a user the choice is not saved and the login prompt is shown; the comment editor
		// will not open after login from this path.
		if (uid == 0) {
			showLoginAlertDialog();
			// 登录后,不自动评论
			mAutoShowCommentEditHook = false;
		} else {
			String accessToken = getAppConfigPrefs().getUserAccessToken();
			// 保存DB
			getUserBusiness().saveUserPoiBeen(uid, mPoiDetail.getId(), changeBeen);
			mPoiDetail.setUserBeen(changeBeen);
			// 更新POI的去过状态
			getCityGuideBusiness().savePoiBeenStatus(mPoiDetail.getId(), changeBeen);
			// 保存离线任务
			getOfflineTaskManager().savePoiBeenTask(uid, accessToken, mPoiDetail.getId(), changeBeen);
			// 挂起Hook,数据更新保护
			mPoiBeenHook = true;

			// Marking as been offers a comment tip for 4000 ms, while unmarking hides any tip
			// already showing.
			if (changeBeen) {
				mWctv.show(mPoiDetail.getId(), mPoiDetail.getFiltedName(), 4000);
			} else {
				// 点击去过立即隐藏,不用等4秒
				mWctv.hide();
			}
			result = true;
		}
		return result;
	}

	/** POI我想去按钮被单击 **/
	protected boolean onPoiWantgoClick(boolean changeWantgo) {
		boolean result = false;
		if (changeWantgo) {
			onUmengEvent("DetailClickSave");
		}

		int uid = getAppConfigPrefs().getUserUid();
		if (uid == 0) {
			showLoginAlertDialog();
			// 登录后,不自动评论
			mAutoShowCommentEditHook = false;
		} else {
			String accessToken = getAppConfigPrefs().getUserAccessToken();
			// 保存DB
			getUserBusiness().saveUserPoiWantgo(uid, mPoiDetail.getId(), changeWantgo);
			mPoiDetail.setUserWantgo(changeWantgo);
			// 保存离线任务
			getOfflineTaskManager().savePoiWantgoTask(uid, accessToken, mPoiDetail.getId(), changeWantgo);
			// 挂起Hook,页面更新保护
			mPoiWantgoHook = true;
			result = true;
		}
		return result;
	}

	/** POI评论按钮被单击 **/
	protected void onPoiRemarkClick() {
		int uid = getAppConfigPrefs().getUserUid();
		if (uid == 0) {
			showLoginAlertDialog();
			// 登录后,评论本地景点
			mAutoShowCommentEditHook = true;
		} else {
			PoiCommentEditActivity.startActivityForResult(this, REQ_CODE_POIREMARK, uid, mPoiDetail.getId(), 0);
		}
	}

	///**********************************************************************
	//*
	//*  重载父类函数
	//*
	//**********************************************************************/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The activity handles orientation changes itself here, so the layout is switched in place
		// rather than rebuilt.
		switchContentViewByOrientation();
	}

	///**********************************************************************
	//*
	//*  弹框列表
	//*
	//**********************************************************************/
	private void showLoginAlertDialog() {
		// Confirm starts the login screen for a result; cancel or tapping outside just closes the
		// dialog.
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setMessage(getResources().getString(R.string.login_tip));
		ad.setCanceledOnTouchOutside(true);
		ad.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AccountLoginActivity.startActivityForResult(PoiDetailActivity.this, REQ_CODE_LOGIN);
					}
				});
		ad.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		ad.show();
	}

	public void showCallAlertDialog() {
		// Confirm opens the dialer with the POI phone number; cancel only closes the dialog.
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setMessage(getResources().getString(R.string.call_tip));
		ad.setCanceledOnTouchOutside(true);
		ad.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startCallActivity(mPoiDetail.getPhone());
					}
				});
		ad.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		ad.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled login or comment, change nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQ_CODE_COMMENT || requestCode == REQ_CODE_POIREMARK) {
				// 更新评论
				onPoiCommentResult();
			} else if (requestCode == REQ_CODE_LOGIN) {
				// 登录后,更新用户数据
				onLoginResult();
			}
		}
	}

	private void onPoiCommentResult() {
		// Reloads from storage so the new comment and the remark state show in the toolbar and
		// comment section.
		initData();
		invalidateToolbarView();
		invalidateAllCommentViews();
	}

	private void onLoginResult() {
		// Reloading with the new uid picks up that user's stored been and want-to-go flags.
		initData();
		invalidateToolbarView();

		if (mAutoShowCommentEditHook) {
			// Uses REQ_CODE_COMMENT, so a saved comment returns through onPoiCommentResult and
			// refreshes the page.
			PoiCommentEditActivity.startActivityForResult(this, REQ_CODE_COMMENT, getAppConfigPrefs().getUserUid(),
					mPoiDetail.getId(), 0);
			mAutoShowCommentEditHook = false;
		}
	}

	/**********************************************************************
	*
	* Tool Method
	*
	**********************************************************************/
	private void startCallActivity(String telNumber) {
		try {
			// ACTION_DIAL only fills in the dialer and does not place the call; a failure to start
			// it is printed and ignored.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNumber));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startMainMapActicity() {
		// The map screen receives a list holding just this POI, which works because PoiDetail is
		// stored as a Poi.
		ArrayList<Poi> items = new ArrayList<Poi>();
		items.add(mPoiDetail);
		MainMapActivity.startCustomerPoisActivity(this, mPoiDetail.getFiltedName(), mPoiDetail.getForeignName(),
				false, items);
	}

	/**********************************************************************
	*
	* 静态启动方法
	*
	**********************************************************************/
	public static void startActivity(BaseActivity activity, String poiId, boolean showTitlebarMap) {
		try {
			// An id that fails to parse as an integer is printed and ignored, and no screen is
			// opened.
			startActivity(activity, Integer.parseInt(poiId), showTitlebarMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startActivity(BaseActivity activity, int poiId, boolean showTitlebarMap) {
		// Opens the page only when the id exists in local data, because onCreate reads the detail
		// from there; otherwise a toast is shown.
		if (activity.getCityGuideBusiness().checkPoiExistsById(poiId)) {
			Intent intent = new Intent();
			intent.setClass(activity, PoiDetailActivity.class);
			intent.putExtra(EXTRA_INTEGER_POI_ID, poiId);
			intent.putExtra(EXTRA_BOOLEAN_POI_SHOWMAP, showTitlebarMap);
			activity.startActivity(intent);
		} else {
			activity.showToast(R.string.toast_poidetail_not_exists);
		}
	}

	public static void startActivity(BaseFragmentActivity activity, String poiId, boolean showTitlebarMap) {
		try {
			startActivity(activity, Integer.parseInt(poiId), showTitlebarMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same launch steps for callers based on BaseFragmentActivity.
	 */
	public static void startActivity(BaseFragmentActivity activity, int poiId, boolean showTitlebarMap) {
		if (activity.getCityGuideBusiness().checkPoiExistsById(poiId)) {
			Intent intent = new Intent();
			intent.setClass(activity, PoiDetailActivity.class);
			intent.putExtra(EXTRA_INTEGER_POI_ID, poiId);
			intent.putExtra(EXTRA_BOOLEAN_POI_SHOWMAP, showTitlebarMap);
			activity.startActivity(intent);
		} else {
			activity.showToast(R.string.toast_poidetail_not_exists);
		}
	}

}
