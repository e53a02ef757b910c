/*
 * Lets the user edit and send a QQ-zone share whose title, link, image and other fields were
 * stored in TencentPrefs beforehand, with the text box seeded from the stored summary. The text is
 * capped at 80 in TextUtil.calculateWeiboLength units, and a counter shows how much is left.
 * Sending builds a request from the stored token, ids and fields plus the typed text, runs it on
 * an HttpTask, and reports the outcome through TencentService's static listener. Every way of
 * closing the screen goes through finish(), which clears that listener, so an outcome must be
 * reported before finishing.
 */
package com.torbelio.android.sns.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torbelio.android.sns.R;
import com.torbelio.android.sns.http.TencentHttpRequestUtil;
import com.torbelio.android.sns.http.response.tencent.TencentAddShareResp;
import com.torbelio.android.sns.listener.BaseListener;
import com.torbelio.android.sns.listener.TencentShareListener;
import com.torbelio.android.sns.prefs.TencentPrefs;
import com.torbelio.lib.http.request.HttpTaskRequest;
import com.torbelio.lib.http.task.HttpTask;
import com.torbelio.lib.util.DeviceUtil;
import com.torbelio.lib.util.TextUtil;

import org.apache.http.conn.ConnectTimeoutException;

public class TencentEditActivity extends BaseActivity {

	/**
	 * The limit is in weibo-length units, not characters; the filter, the counter and the
	 * counter's starting value all use it.
	 */
	private static final int WORD_MAX_COUNT = 80;

	private EditText mEtContent;

	private TextView mTvWordCount;

	// 正在发送
	private Dialog mLoadingDialog;

	/**
	 * Source of the share fields and credentials written before this screen starts; it is set in
	 * initData and read when sending.
	 */
	private TencentPrefs mTencentPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewBackTextbtnTitleBar(R.layout.act_qzone_edit);

		// A restored instance is closed rather than rebuilt, so the views and prefs are only set
		// up on a fresh start; the overridden finish() still clears the listener here.
		if (savedInstanceState != null) {
			this.finish();
		} else {
			initData();
			initTitleView();
			initContentView();
		}

	}

	private void initData() {
		mTencentPrefs = TencentPrefs.newInstance(getApplicationContext());
	}

	private void initTitleView() {
		ImageButton ibtn = (ImageButton) getTitleBarLeftView();
		ibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleBarMidTextView().setText(R.string.share_to_Qzone);

		// The right title-bar view is cast to Button and reused as the send action.
		Button btnSend = (Button) getTitleBarRightView();
		btnSend.setText(R.string.send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendShareContent();
			}
		});
	}

	private void initContentView() {
		initEditText();
	}

	private void initEditText() {
		mTvWordCount = (TextView) findViewById(R.id.tvWordCount);
		// Shows the full 80 before any text; the watcher below replaces it on every change,
		// including the setText of the stored summary.
		mTvWordCount.setText(String.valueOf(WORD_MAX_COUNT));

		mEtContent = (EditText) findViewById(R.id.etWeiboContent);
		mEtContent.requestFocus();
		// Replaces the plain length check. An insertion whose weibo length, added to that of the
		// current text less the replaced range, exceeds 80 is rejected entirely rather than cut.
		mEtContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(WORD_MAX_COUNT) {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Example: the current text weighs 78 and the selection being replaced weighs 3,
				// so destLen is 75; pasting text of weight 6 gives 81 and is dropped, while weight
				// 5 gives exactly 80 and is kept.
				int destLen = TextUtil.calculateWeiboLength(dest) - TextUtil.calculateWeiboLength(dest.subSequence(dstart, dend));
				int sourceLen = TextUtil.calculateWeiboLength(source);
				if (destLen + sourceLen > WORD_MAX_COUNT) {
					return "";
				}
				// Returning source, not a trimmed copy, keeps the insertion exactly as typed.
				return source;
			};
		} });
		mEtContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Remaining is 80 minus the weighed length of the whole text, e.g. text of weight
				// 30 shows 50.
				mTvWordCount.setText(String.valueOf(WORD_MAX_COUNT
						- TextUtil.calculateWeiboLength(s)));
			}
		});

		// Setting the stored summary fires afterTextChanged, so the counter is correct from the
		// first frame; the caret is then moved to the end.
		mEtContent.setText(mTencentPrefs.getSummary());
		mEtContent.setSelection(mEtContent.length());
	}

	/**
	 * 发送分享内容
	 */
	protected void sendShareContent() {
		// With no network the listener is told at once and the screen stays open, so the user can
		// try again.
		if (!DeviceUtil.isNetworkEnable(this)) {
			TencentService.callbackOnFailed(BaseListener.ERROR_INTERNET_DISABLE);
		} else {
			// The dialog cannot be cancelled, so it stays up until one of the task callbacks
			// dismisses it.
			showLoadingDialog();
			// Every argument except the typed text comes from prefs, as saved by
			// TencentService.share and during authorization.
			HttpTaskRequest request = TencentHttpRequestUtil.addShare(
																		mTencentPrefs.getAccessToken(),
																		mTencentPrefs.getAppId(),
																		mTencentPrefs.getOpenId(),
																		mTencentPrefs.getTitle(),
																		mTencentPrefs.getUrl(),
																		mTencentPrefs.getComment(),
																		mEtContent.getText().toString(),
																		mTencentPrefs.getImageUrl(),
																		mTencentPrefs.getSite(),
																		mTencentPrefs.getFormUrl());
			startShareTask(request);
		}
	}

	@SuppressWarnings("unchecked")
	private void startShareTask(HttpTaskRequest request) {
		new HttpTask<TencentAddShareResp>() {

			@Override
			protected void onPostResponse(TencentAddShareResp resp) {
				dismissLoadingDialog();
				// Success is reported before finish(), since finish() clears the listener.
				if (resp.isSuccess()) {
					TencentService.callbackSuccess();
					TencentEditActivity.this.finish();
				} else {
					int ret = resp.getRet();
					// finish() clears the listener, so report the failure first
					TencentService.callbackOnFailed(resp.getRet());
					// An expired or unusable token logs out through prefs and closes the screen;
					// any other error leaves the screen open for another attempt.
					if (ret == TencentShareListener.ERROR_TENCENT_EXPIRE || ret == TencentShareListener.ERROR_TENCENT_USELESS) {
						mTencentPrefs.loginOut();
						TencentEditActivity.this.finish();
					}
				}
			}

			@Override
			protected void onPostException(Exception e) {
				dismissLoadingDialog();
				// Timeouts get their own code; every other exception counts as a failed share.
				if (e instanceof ConnectTimeoutException) {
					TencentService.callbackOnFailed(BaseListener.ERROR_INTERNET_TIMEOUT);
				} else {
					TencentService.callbackOnFailed(BaseListener.ERROR_SHARE_FAILED);
				}
			}

		}.execute(request, new TencentAddShareResp());
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back is handled on key up and asks for confirmation instead of closing at once; other
		// keys keep the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			showExitTipDialog();
			consumed = true;
		} else {
			consumed = super.onKeyUp(keyCode, event);
		}
		return consumed;
	}

	private void showExitTipDialog() {
		AlertDialog ad = new AlertDialog.Builder(TencentEditActivity.this).create();
		ad.setMessage(getResources().getString(R.string.giveup_edit));
		ad.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
								// Giving up closes the screen through finish(), which clears the
								// listener without any callback, so the caller gets neither
								// success nor failure.
								TencentEditActivity.this.finish();
							}

						});

		ad.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
							}
						});
		ad.show();
	}

	//---------------------------------loading dialog-----------------------------------------------------------

	private void showLoadingDialog() {
		mLoadingDialog = createProgressDialog();
		mLoadingDialog.show();
	}

	private void dismissLoadingDialog() {
		// mLoadingDialog is null until a first send, and the task callbacks may run after it is
		// already gone.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	private Dialog createProgressDialog() {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loading_sending));
		pd.setCanceledOnTouchOutside(false);
		// Neither the back key nor a touch outside can dismiss it, so the user cannot leave while
		// a send is in flight.
		pd.setCancelable(false);
		return pd;
	}

	//---------------------------------------------------------------------------------
	@Override
	public void finish() {
		super.finish();
		// Clearing here means the listener is dropped whenever this screen closes, whichever path
		// closed it.
		TencentService.clearListener();
	}
}
