/*
 * Screen where the user edits and sends a Sina Weibo post. It reads the draft text, optional image
 * URI, token and nickname from SinaPrefs, limits input to 140 units as measured by
 * TextUtil.calculateWeiboLength and shows how many remain. Sending posts the text alone or with
 * image bytes loaded off the main thread, then reports success or an error code to SinaService's
 * listener. Success or an expired token closes the screen; other failures leave it open to retry.
 */
package com.torbelio.android.sns.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torbelio.android.sns.R;
import com.torbelio.android.sns.http.SinaHttpRequestUtil;
import com.torbelio.android.sns.http.response.sina.SinaUpdateResp;
import com.torbelio.android.sns.http.response.sina.SinaUserInfoResp;
import com.torbelio.android.sns.listener.BaseListener;
import com.torbelio.android.sns.listener.SinaShareListener;
import com.torbelio.android.sns.prefs.SinaPrefs;
import com.torbelio.lib.asyncimage.AsyncImageView;
import com.torbelio.lib.http.request.HttpTaskRequest;
import com.torbelio.lib.http.task.HttpTask;
import com.torbelio.lib.util.DeviceUtil;
import com.torbelio.lib.util.EnvironmentUtil;
import com.torbelio.lib.util.ImageUtil;
import com.torbelio.lib.util.TextUtil;

import org.apache.http.conn.ConnectTimeoutException;

public class SinaWeiboEditActivity extends BaseActivity {

	/**
	 * Limit for both the input filter and the remaining-count label.
	 */
	private static final int	WORD_MAX_COUNT	= 140;

	private EditText			mEtWeiboContent;
	private TextView			mTvWordCount;
	private TextView			mTvAccount;
	private Dialog				mLoadingDialog;

	private SinaPrefs			mSinaPrefs;
	/**
	 * Set once in initStateView; decides whether sendShareContent loads and uploads the image.
	 */
	private boolean				mSendImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewBackTextbtnTitleBar(R.layout.act_weibo_edit);
		// A recreated instance closes rather than restoring the draft.
		if (null != savedInstanceState) {
			finish();
		} else {
			initData();
			initTitleView();
			initContentView();
		}
	}

	private void initData() {
		mSinaPrefs = SinaPrefs.newInstance(getApplicationContext());
	}

	private void initTitleView() {
		ImageButton ibtn = (ImageButton) getTitleBarLeftView();
		ibtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleBarMidTextView().setText(R.string.share_to_sina_weibo);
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
		// initStateView runs first because it assigns mTvWordCount, which the text watcher uses as
		// soon as initEditText fills in the draft.
		initStateView();
		initEditText();
	}

	private void initEditText() {
		mEtWeiboContent = (EditText) findViewById(R.id.etWeiboContent);
		mEtWeiboContent.requestFocus();
		// Replaces LengthFilter's check: an insertion that would pass the limit is dropped whole,
		// not cut. Example: 138 units present, none replaced, 3 typed gives 141 > 140, so nothing
		// is inserted; typing 2 gives 140 and is kept.
		mEtWeiboContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(WORD_MAX_COUNT) {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// The replaced range [dstart, dend) of the current text does not count.
				int destLen = TextUtil.calculateWeiboLength(dest) - TextUtil.calculateWeiboLength(dest.subSequence(dstart, dend));
				int sourceLen = TextUtil.calculateWeiboLength(source);
				return destLen + sourceLen > WORD_MAX_COUNT ? "" : source;
			}
		}});
		mEtWeiboContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the remaining units; for example 25 units of text display 115.
				mTvWordCount.setText(WORD_MAX_COUNT - TextUtil.calculateWeiboLength(s) + "");
			}
		});

		// The draft goes through the filter and the watcher, so the label matches it from the
		// start.
		mEtWeiboContent.setText(mSinaPrefs.getShareText());
		// Puts the cursor after the draft.
		mEtWeiboContent.setSelection(mEtWeiboContent.length());
	}

	private void initStateView() {
		String imageUri = mSinaPrefs.getImageUri();
		if (!TextUtil.isEmpty(imageUri)) {
			// A remote image is sent only when checkRemoteImageExists confirms it; a local URI is
			// accepted as is.
			if (ImageUtil.isRemoteUri(imageUri)) {
				if (AsyncImageView.checkRemoteImageExists(imageUri)) {
					mSendImage = true;
				}
			} else {
				mSendImage = true;
			}
			if (mSendImage) {
				AsyncImageView preView = (AsyncImageView) findViewById(R.id.ivPic);
				// The preview's layout width times height is passed as the size to scale the image
				// to.
				preView.setAsyncScaleImageFadeIn(mSinaPrefs.getImageUri(), preView.getLayoutParams().width * preView.getLayoutParams().height);
			}
		}
		mTvWordCount = (TextView) findViewById(R.id.tvWordCount);
		mTvWordCount.setText(String.valueOf(WORD_MAX_COUNT));
		mTvAccount = (TextView) findViewById(R.id.tvAccount);
		String nickName = mSinaPrefs.getNickName();
		// Without a stored nickname the account label stays empty until the user-info request
		// returns.
		if (TextUtils.isEmpty(nickName)) {
			startGetUserInfoTask();
		} else {
			mTvAccount.setText(nickName);
		}
	}

	private void startGetUserInfoTask() {
		new HttpTask<SinaUserInfoResp>() {
			@Override
			protected void onPostResponse(SinaUserInfoResp resp) {
				if (resp.isSuccess()) {
					// The nickname is saved even if the screen closed meanwhile; the label is
					// touched only while it is open.
					mSinaPrefs.saveNickName(resp.getNickName());
					if (!isFinishing()) {
						mTvAccount.setText(resp.getNickName());
					}
				}
			}
		}.execute(SinaHttpRequestUtil.getUserInfo(mSinaPrefs.getAccessToken(), mSinaPrefs.getUid()), new SinaUserInfoResp());
	}

	protected void sendShareContent() {
		if (!DeviceUtil.isNetworkEnable(this)) {
			// The failure is reported, but the screen stays open and no dialog is shown.
			SinaService.callbackOnFailed(BaseListener.ERROR_INTERNET_DISABLE);
		} else {
			showLoadingDialog();
			if (!mSendImage) {
				startShareTask(SinaHttpRequestUtil.updateWeibo(mSinaPrefs.getAccessToken(), mEtWeiboContent.getText().toString()));
			} else {
				new AsyncTask<Void, Void, byte[]>() {

					@Override
					protected byte[] doInBackground(Void... params) {
						String imageUri = mSinaPrefs.getImageUri();
						if (ImageUtil.isRemoteUri(imageUri)) {
							// A remote image is read from the app picture file named by the URI's
							// hashCode, e.g. a hashCode of 12345 gives the file "12345".
							imageUri = EnvironmentUtil.getAppPicFile(imageUri.hashCode() + "").getAbsolutePath();
						}
						return ImageUtil.loadBitmapByteArray(getApplicationContext(), imageUri, 100);
					}

					@Override
					protected void onPostExecute(byte[] result) {
						// Runs on the main thread, so the text is read from the EditText at this
						// moment.
						startShareTask(SinaHttpRequestUtil.updateWeibo(mSinaPrefs.getAccessToken(), mEtWeiboContent.getText().toString(), result));
					}

				}.execute();
			}
		}
	}

	private void startShareTask(HttpTaskRequest request) {
		new HttpTask<SinaUpdateResp>() {
			@Override
			protected void onPostResponse(SinaUpdateResp resp) {
				dismissLoadingDialog();
				if (resp.isSuccess()) {
					SinaService.callbackSuccess();
					finish();
				} else {
					int errorCode = resp.getErrorCode();
					// finish() clears the listener, so report the failure first
					SinaService.callbackOnFailed(resp.getErrorCode());
					// Only the two expired-token codes log out and close, so the next share asks
					// for login again; other errors keep the draft for a retry.
					if (errorCode == SinaShareListener.ERROR_WEIBO_TOKEN_EXPIRED || errorCode == SinaShareListener.ERROR_WEIBO_EXPIRED_TOKEN) {
						mSinaPrefs.loginOut();
						finish();
					}
				}
			}

			@Override
			protected void onPostException(Exception e) {
				dismissLoadingDialog();
				// A connection timeout gets its own code; any other exception counts as a failed
				// share.
				if (e instanceof ConnectTimeoutException) {
					SinaService.callbackOnFailed(BaseListener.ERROR_INTERNET_TIMEOUT);
				} else {
					SinaService.callbackOnFailed(BaseListener.ERROR_SHARE_FAILED);
				}
			}
		}.execute(request, new SinaUpdateResp());
	}

	/************************************************* 确定退出提示 *************************************************/
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled;
		// Back is consumed and asks for confirmation, so the draft is not lost by accident.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitTipDialog();
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	private void showExitTipDialog() {
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setMessage(getResources().getString(R.string.giveup_edit));
		ad.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		ad.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ad.show();
	}

	/******************************************* 进度条 ****************************************************/

	private void showLoadingDialog() {
		mLoadingDialog = createProgressDialog();
		mLoadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	private Dialog createProgressDialog() {
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.loading_sending));
		pd.setCanceledOnTouchOutside(false);
		// Not cancelable, so the user cannot leave while a send is in flight.
		pd.setCancelable(false);
		return pd;
	}

	/**
	 * Finish时清空SinaService中的监听
	 */
	@Override
	public void finish() {
		super.finish();
		SinaService.clearListener();
	}
}
