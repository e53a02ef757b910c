/*
 * Edits the user's comment and star rating for one POI, prefilled from the stored comment. On send
 * it checks the text and rating, saves the comment locally, queues an offline upload, and finishes
 * with RESULT_OK. PoiCommentActivity starts it for a result and reloads its list on OK.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.db.domain.PoiComment;
import com.torbelio.android.cityguide.http.domain.User;

public class PoiCommentEditActivity extends BaseActivity {

    public static final String EXTRA_INTEGER_UID     = "uid";
    public static final String EXTRA_INTEGER_POI_ID  = "poiid";
    public static final String EXTRA_INTEGER_RATING  = "rating";
    /**
     * Minimum comment length, counted after trimming.
     */
    private final int          COMMENT_TEXT_LEAST_COUNT = 10;
    private Button             btnCancel         = null;
    private RatingBar          mRbComment        = null;
    private EditText           mEtComment        = null;
    private Button             btnIssue          = null;
    private int                mPoiid            = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_poi_comment_edit);
        initData();
        initContentView();
        // The window size is set after the content view so the dialog-style window fills the
        // screen.
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    }

    private void initData() {
        mPoiid = getIntent().getIntExtra(EXTRA_INTEGER_POI_ID, 0);
    }

    private void initContentView() {
        // A rating of 0 from the caller means the stored comment's star is used instead, halved;
        // for example 6 becomes 3.
        int rating = getIntent().getIntExtra(EXTRA_INTEGER_RATING, 0);
        PoiComment pc = getCityGuideBusiness().getPoiCommentByUidPid(getIntent().getIntExtra(EXTRA_INTEGER_UID, 0), mPoiid);
        if (rating == 0) {
            rating = pc.getStar() / 2;
        }
        // Existing text switches the title to the edit wording.
        if (pc.getText().length() != 0) {
            TextView tvTitle = (TextView) findViewById(R.id.tvPoiCommentEditTitle);
            tvTitle.setText(R.string.remark_edit_text);
        }
        mRbComment = (RatingBar) findViewById(R.id.rbRemarkRating);
        mRbComment.setRating(rating);
        mEtComment = (EditText) findViewById(R.id.etPoiComment);
        mEtComment.setText(pc.getText());
        // Puts the cursor after the existing text.
        if (!TextUtils.isEmpty(pc.getText())) {
            mEtComment.setSelection(pc.getText().length());
        }
        btnIssue = (Button) findViewById(R.id.btnIssue);
        btnIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPoiCommentSendClick();
            }
        });
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The checks run in order: both text and rating missing, then text missing, then rating zero,
     * then text under 10 characters. For example, a trimmed 9-character text with 3 stars fails
     * only the last check.
     */
    public void onPoiCommentSendClick() {
        String comment = mEtComment.getText().toString().trim();

        //检查评论的最低字数限制
        if (comment.length() == 0 && mRbComment.getRating()==0) {
            showToast(R.string.toast_comment_word_0);
        } else if (comment.length() == 0) {
            showToast(R.string.toast_write_more_than_10_word_comment);
        } else if(mRbComment.getRating()==0){
            showToast(R.string.toast_rating_0);
        } else if(comment.length() < COMMENT_TEXT_LEAST_COUNT){
            showToast(R.string.toast_comment_word_lessthan_10);
        } else {
            // Bar stars are doubled back to the stored scale, for example 4 gives 8; a half star
            // is dropped first by the cast, so 3.5 gives 6.
            savePoiComment(comment, ((int) mRbComment.getRating()) * 2);
            onUmengEvent("CommentSuccess");
            showToast(R.string.toast_comment_success);
            finishForResult();
        }
    }

    /**
     * Builds a User from the saved preferences for the local save, then queues the same comment
     * with the access token for upload.
     */
    private void savePoiComment(String comment, int star) {
        int uid = getAppConfigPrefs().getUserUid();
        String accessToken = getAppConfigPrefs().getUserAccessToken();
        String userName = getAppConfigPrefs().getUserName();
        String avatar = getAppConfigPrefs().getAvatar();
        User user = new User();
        user.setUid(uid);
        user.setUserName(userName);
        user.setAvatar(avatar);
        getCityGuideBusiness().saveUserPoiComment(user, mPoiid, star, comment);
        getOfflineTaskManager().saveUserPoiCommentTask(uid, accessToken, mPoiid, comment, star);
    }

    private void finishForResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The rating passed here is the caller's bar value, where 0 means fall back to the stored
     * comment.
     */
    public static void startActivityForResult(Activity activity, int requestCode, int uid, int poiid, int rating) {
        Intent intent = new Intent();
        intent.setClass(activity, PoiCommentEditActivity.class);
        intent.putExtra(EXTRA_INTEGER_UID, uid);
        intent.putExtra(EXTRA_INTEGER_POI_ID, poiid);
        intent.putExtra(EXTRA_INTEGER_RATING, rating);
        activity.startActivityForResult(intent, requestCode);
    }

}
