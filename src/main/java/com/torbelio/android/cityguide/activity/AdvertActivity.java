/*
 * Shows a launch screen with a cover image, paged navigation images with an icon indicator, and
 * login and skip buttons. Both skip and a successful login open MainActivity and finish this
 * screen. Before that they clear mUserExit, so onDestroy frees only the cover bitmap. Leaving any
 * other way, such as with the back key, keeps mUserExit true and also runs releaseGlobalResource,
 * shutting down app-wide services.
 */
package com.torbelio.android.cityguide.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.adapter.NavigationAdapter;
import com.torbelio.android.cityguide.db.domain.NavigationImage;
import com.torbelio.lib.view.RecyclableImageView;
import com.torbelio.lib.view.pageindicator.IconPageIndicator;

public class AdvertActivity extends BaseActivity {

	private static final String		TAG			= "AdvertActivity";
	private final int				REQ_CODE_LOGIN	= 0;

	/**
	 * Stays true unless the user moves on to MainActivity; onDestroy reads it to decide whether
	 * global resources are torn down.
	 */
	private boolean					mUserExit	= true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_advert);
		initContentView();
	}

	private void initContentView() {
		RecyclableImageView riv = (RecyclableImageView) findViewById(R.id.ivAppCover);
		riv.setImageResource(R.drawable.bg_launcher_shadow);
		initNavigation();
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountLoginActivity.startActivityForResult(AdvertActivity.this, REQ_CODE_LOGIN);
			}
		});
		Button btnSkip = (Button) findViewById(R.id.btnSkip);
		btnSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mUserExit = false;
				MainActivity.startActivity(AdvertActivity.this);
				finish();
			}
		});
	}

	private void initNavigation() {
		final NavigationAdapter adapter = new NavigationAdapter(getLayoutInflater(), NavigationImage.getNavigationImages());
		final ViewPager vp = (ViewPager) findViewById(R.id.vpNavImage);
		vp.setAdapter(adapter);
		final View arrowView = findViewById(R.id.ivNavArrow);
		IconPageIndicator indicator = (IconPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(vp);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// hide the arrow on the last page
				if (position == adapter.getCount() - 1) {
					arrowView.setVisibility(View.INVISIBLE);
				} else {
					arrowView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cover bitmap is recycled explicitly to free its memory; the isRecycled check stops a
		// second recycle.
		releaseAppCover();
		if (mUserExit) {
			releaseGlobalResource();
		}
	}

	private void releaseAppCover() {
		ImageView iv = (ImageView) findViewById(R.id.ivAppCover);
		if (iv != null) {
			// The cast needs the cover's drawable to be a BitmapDrawable.
			BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
			if (bd != null) {
				Bitmap bmp = bd.getBitmap();
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code is not checked; only RESULT_OK moves on, so a cancelled login leaves this
		// screen showing.
		if (resultCode == RESULT_OK) {
			mUserExit = false;
			MainActivity.startActivity(this);
			finish();
		}
	}

	public static void startActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, AdvertActivity.class);
		activity.startActivity(intent);
	}
}
