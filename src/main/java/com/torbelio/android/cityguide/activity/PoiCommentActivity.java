/*
 * Lists the comments on one POI and lets the user rate it, handing the writing off to
 * PoiCommentEditActivity. Releasing the rating bar at a non-zero rating opens the editor when
 * logged in, or a login prompt otherwise. onActivityResult restores the bar when the result is not
 * OK. After a login it reloads the list and then opens the editor; after an edit it reloads and
 * reports RESULT_OK to its own caller. mUserRating keeps the user's existing rating so the bar can
 * be put back after a cancel.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.adapter.PoiCommentAdapter;
import com.torbelio.android.cityguide.db.domain.PoiComment;
import com.torbelio.lib.util.CollectionUtil;
import com.torbelio.lib.util.ViewUtil;
import com.torbelio.lib.view.RecyclableImageView;

import java.util.List;

public class PoiCommentActivity extends BaseActivity {

    public static final String EXTRA_INTEGER_POI_ID      = "poiid";
    public static final String EXTRA_STRING_POI_NAME_CN  = "poi_name_cn";
    public static final String EXTRA_STRING_POI_NAME_EN  = "poi_name_en";
    public static final String TAG                       = "PoiCommentActivity";

    /**
     * Separate request codes let onActivityResult tell a login result from an edit result.
     */
    private final int          REQ_CODE_LOGIN            = 1;
    private final int          REQ_CODE_POI_COMMENT_EDIT = 0;

    private ListView           mLvComment                = null;
    private PoiCommentAdapter  mCommentAdapter           = null;
    private RatingBar          mRbRemark                 = null;
    private TextView           mRemarkTip                = null;
    private ImageView          mIvNoCommentTip           = null;

    private int                mPoiid                    = 0;
    /**
     * Null until the user's own comment is found; onActivityResult then resets the bar either to 0
     * or to this value.
     */
    private Integer            mUserRating               = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewBackTextLine2TitleBar(R.layout.act_poi_comment);
        initData();
        initTitleView();
        initContentView();
        invalidateCommentList(false);
    }

    private void initData() {
        mPoiid = getIntent().getIntExtra(EXTRA_INTEGER_POI_ID, 0);
        mCommentAdapter = new PoiCommentAdapter(getLayoutInflater());
    }

    private void initTitleView() {
        ImageButton ibtn = (ImageButton) getTitleBarLeftView();
        ibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String poiNameCN = getIntent().getStringExtra(EXTRA_STRING_POI_NAME_CN);
        String poiNameEN = getIntent().getStringExtra(EXTRA_STRING_POI_NAME_EN);
        getTitleBarMidTextView().setText(poiNameCN);
        if (TextUtils.isEmpty(poiNameEN) || poiNameEN.equals(poiNameCN)) {
            getTitleBarMidTextViewLine2().setVisibility(View.GONE);
        } else {
            getTitleBarMidTextViewLine2().setText(poiNameEN);
        }
    }

    private void initContentView() {
        mIvNoCommentTip = (ImageView) findViewById(R.id.ivNoCommentTip);
        // The same view as mIvNoCommentTip, cast to RecyclableImageView to set its image.
        RecyclableImageView riv = (RecyclableImageView) findViewById(R.id.ivNoCommentTip);
        riv.setImageResource(R.drawable.ic2_no_comment_tip);
        mLvComment = (ListView) findViewById(R.id.lvPoiComment);
        mLvComment.addHeaderView(ViewUtil.inflateLayout(this, R.layout.item2_head_poi_comment));
        mLvComment.addFooterView(ViewUtil.inflateSpaceView(this, 53));
        mLvComment.setAdapter(mCommentAdapter);
        mRemarkTip = (TextView) findViewById(R.id.tvRemarkTip);
        mRemarkTip.setText(R.string.remark_add);
        mRbRemark = (RatingBar) findViewById(R.id.rbRemarkRating);
        // Acts only when the finger lifts with a rating above zero; returning false leaves the
        // touch to the RatingBar itself.
        mRbRemark.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && mRbRemark.getRating() != 0) {
                    handleRatingBarTouch(false);
                    onUmengEvent("CommentClickComment");
                }
                return false;
            }
        });
    }

    /**
     * When logged in, it loads comments through the uid-and-POI query, and if the first one
     * belongs to the user, it fills the bar and switches the tip to edit. Logged out, it loads
     * every comment for the POI. The notify flag is false only on the first load in onCreate.
     */
    private void invalidateCommentList(boolean notify) {
        int uid = getAppConfigPrefs().getUserUid();
        List<PoiComment> comments = null;
        if (uid != 0) {
            comments = getCityGuideBusiness().getPoiCommentsByUidPoiid(getAppConfigPrefs().getUserUid(), mPoiid);
            if (!CollectionUtil.isEmpty(comments)) {
                if (comments.get(0).getUid() == uid) {
                    // Stored stars are halved for the bar with integer division; for example 8
                    // gives 4 and 7 gives 3.
                    mUserRating = comments.get(0).getStar() / 2;
                    mRbRemark.setRating(mUserRating);
                    mRemarkTip.setText(R.string.remark_edit);
                } else {
                    mRemarkTip.setText(R.string.remark_add);
                }
            }
        } else {
            comments = getCityGuideBusiness().getPoiCommentsByPoiId(mPoiid);
        }
        mCommentAdapter.setData(comments);
        // An empty adapter shows the tip image and hides the list, and a non-empty one does the
        // reverse.
        if (mCommentAdapter.isEmpty()) {
            mIvNoCommentTip.setVisibility(View.VISIBLE);
            mLvComment.setVisibility(View.INVISIBLE);
        } else {
            mIvNoCommentTip.setVisibility(View.INVISIBLE);
            mLvComment.setVisibility(View.VISIBLE);
        }
        if (notify) {
            mCommentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * delayStart posts the launch to the rating bar's message queue, so after a login result the
     * editor opens only once onActivityResult has returned.
     */
    private void handleRatingBarTouch(boolean delayStart) {
        if (!getAppConfigPrefs().isLogined()) {
            showLoginAlertDialog();
        } else {
            if (delayStart) {
                mRbRemark.post(new Runnable() {
                    @Override
                    public void run() {
                        startPoiCommentEditActivity();
                    }
                });
            } else {
                startPoiCommentEditActivity();
            }
        }
    }

    private void startPoiCommentEditActivity() {
        // Passes the bar's current rating, truncated to an int; 0 makes the editor fall back to
        // the stored rating.
        PoiCommentEditActivity.startActivityForResult(this, REQ_CODE_POI_COMMENT_EDIT, getAppConfigPrefs().getUserUid(), mPoiid, (int) mRbRemark.getRating());
    }

    private void showLoginAlertDialog() {
        AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setMessage(getResources().getString(R.string.login_tip));
        ad.setCanceledOnTouchOutside(true);
        ad.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AccountLoginActivity.startActivityForResult(PoiCommentActivity.this, REQ_CODE_LOGIN);
            }
        });
        ad.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, from login or edit, puts the bar back to the user's saved rating, or
        // to 0 when there is none.
        if (resultCode != Activity.RESULT_OK) {
            if (mUserRating == null) {
                mRbRemark.setRating(0);
            } else {
                mRbRemark.setRating(mUserRating);
            }
        } else if (requestCode == REQ_CODE_LOGIN) {
            invalidateCommentList(true);
            handleRatingBarTouch(true);
        } else if (requestCode == REQ_CODE_POI_COMMENT_EDIT) {
            // The bar is reset before reloading; the reload sets it again only if the user's
            // comment comes first in the list.
            mRbRemark.setRating(0);
            invalidateCommentList(true);
            setResult(Activity.RESULT_OK);
        }
    }

    /**
     * The two names become the title lines; initTitleView hides the second line when the foreign
     * name is empty or equals the first.
     */
    public static void startActivityForResult(Activity activity, int requestCode, int poiId, String chName, String foreignName) {
        Intent intent = new Intent();
        intent.setClass(activity, PoiCommentActivity.class);
        intent.putExtra(EXTRA_INTEGER_POI_ID, poiId);
        intent.putExtra(EXTRA_STRING_POI_NAME_CN, chName);
        intent.putExtra(EXTRA_STRING_POI_NAME_EN, foreignName);
        activity.startActivityForResult(intent, requestCode);
    }

}
