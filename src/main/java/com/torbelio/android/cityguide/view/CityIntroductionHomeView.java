/*
 * A LinearLayout that inflates the city introduction layout through the activity's inflater and
 * fills its list with the introductions returned by the activity's business object. Both
 * constructors store their arguments and then run the same two steps in the same order. Inflating
 * comes first because the list is looked up among the children that step adds.
 */
package com.torbelio.android.cityguide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.activity.BaseActivity;
import com.torbelio.android.cityguide.adapter.CityIntroductionAdapter;

public class CityIntroductionHomeView extends LinearLayout {

		private Context mContext;
		private BaseActivity mActivity;
		private AdapterView.OnItemClickListener mListener;
		private String mTitleRes;
		
		public CityIntroductionHomeView(Context context, BaseActivity activity, AdapterView.OnItemClickListener listener, String titleRes, AttributeSet attrs){
			super(context, attrs);
			mContext = context;
			mActivity = activity;
			mListener = listener;
			mTitleRes = titleRes;
			
			initView();
			initContentView();
		}
		
		public CityIntroductionHomeView(Context context, AdapterView.OnItemClickListener listener, BaseActivity activity, String titleRes) {
			super(context);
			mContext = context;
			mActivity = activity;
			mListener = listener;
			mTitleRes = titleRes;
			
			initView();
			initContentView();
			
		}

		private void initView() {
			// With a null root the layout's own root layout params are dropped, so addView gives
			// it this LinearLayout's default params.
			View v = mActivity.getLayoutInflater().inflate(R.layout.item_city_intro_home, null);
			addView(v);
		}
		
		private void initContentView() {
			ListView llv = (ListView) findViewById(R.id.llvIntroductionDiv);
			CityIntroductionAdapter adapter = new CityIntroductionAdapter(mActivity.getLayoutInflater(),
					mActivity.getCityGuideBusiness().getCityIntroductions(), R.layout.item_city_introduction,
					false);

			llv.setOnItemClickListener(mListener);
			// With no introductions the list is hidden but still takes up its space, since
			// INVISIBLE views stay in layout, and no adapter is set; the click listener is
			// attached either way.
			if (adapter.getCount() == 0) {
				llv.setVisibility(View.INVISIBLE);// 有的城市没有概况
			} else {
				llv.setAdapter(adapter);
			}
		}
	

}
