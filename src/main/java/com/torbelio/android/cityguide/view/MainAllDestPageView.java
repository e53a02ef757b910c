/*
 * The all-destinations page of the main screen. On onMainActivityCreate it inflates its layout and
 * wires six category buttons to one shared click listener. A click opens the matching list screen,
 * the point-of-interest list for five categories and the hotel list for the sixth, and then logs a
 * PoiClick analytics event through the main activity with that category's display string.
 */
package com.torbelio.android.cityguide.view;

import android.annotation.SuppressLint;
import android.view.View;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.activity.DestHotelListActivity;
import com.torbelio.android.cityguide.activity.DestPoiListActivity;
import com.torbelio.android.cityguide.activity.MainActivity;
import com.torbelio.android.cityguide.db.domain.PoiCategory;
import com.torbelio.android.cityguide.util.UmengEvent;

/**
 * Lint is silenced because the only constructor takes a MainActivity instead of the standard View
 * constructors, so this view can only be built in code, not inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class MainAllDestPageView extends MainBasePageView implements UmengEvent {

	public MainAllDestPageView(MainActivity mainActivity) {
		super(mainActivity);
	}

	@Override
	public void onMainActivityCreate() {
		// The layout must be inflated before initContentView, because findViewById searches the
		// children added here; the buttons do nothing until this runs.
		setContentView(R.layout.act_main_alldest_page);
		initContentView();
	}
	
	private void initContentView() {
		// Each of these ids must exist in the inflated layout, otherwise findViewById returns null
		// and setOnClickListener throws.
		View ibtn = findViewById(R.id.flBtnViewSpot);
		ibtn.setOnClickListener(mOnclickLisn);
		
		ibtn = findViewById(R.id.flBtnEatery);
		ibtn.setOnClickListener(mOnclickLisn);
	
		ibtn = findViewById(R.id.flBtnShopping);
		ibtn.setOnClickListener(mOnclickLisn);
	
		
		ibtn = findViewById(R.id.flBtnExperience);
		ibtn.setOnClickListener(mOnclickLisn);
		
		ibtn = findViewById(R.id.flBtnTraffic);
		ibtn.setOnClickListener(mOnclickLisn);
		
		ibtn = findViewById(R.id.flBtnHotel);
		ibtn.setOnClickListener(mOnclickLisn);
	}
	
	private OnClickListener mOnclickLisn = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Dispatches on the view id; an id outside the six does nothing. In each branch the
			// screen is started before the event is logged.
			int viewId = v.getId();
			if (viewId == R.id.flBtnViewSpot) {
				DestPoiListActivity.startActivity(getMainActivity(), PoiCategory.CATEGORY_VIEWSPOT);
				getMainActivity().onUmengEvent("PoiClick", getMainActivity().getString(R.string.view_spot));
				
			} else if(viewId == R.id.flBtnEatery){
				DestPoiListActivity.startActivity(getMainActivity(), PoiCategory.CATEGORY_EATERY);
				getMainActivity().onUmengEvent("PoiClick", getMainActivity().getString(R.string.eatery));
				
			}else if(viewId == R.id.flBtnShopping){
				DestPoiListActivity.startActivity(getMainActivity(), PoiCategory.CATEGORY_SHOPPING);
				getMainActivity().onUmengEvent("PoiClick", getMainActivity().getString(R.string.shopping));
				
			}else if(viewId == R.id.flBtnExperience){
				DestPoiListActivity.startActivity(getMainActivity(), PoiCategory.CATEGORY_EXPERIENCE);
				getMainActivity().onUmengEvent("PoiClick", getMainActivity().getString(R.string.experience));
				
			}else if(viewId == R.id.flBtnTraffic){
				DestPoiListActivity.startActivity(getMainActivity(), PoiCategory.CATEGORY_TRAFFIC);
				getMainActivity().onUmengEvent("PoiClick", getMainActivity().getString(R.string.traffic));
				
			}else if(viewId == R.id.flBtnHotel){
				// The hotel list takes no category; this is the only branch that opens
				// DestHotelListActivity.
				DestHotelListActivity.startActivity(getMainActivity());
				getMainActivity().onUmengEvent("PoiClick", getMainActivity().getString(R.string.hotel));
			}
		}
	};


}
