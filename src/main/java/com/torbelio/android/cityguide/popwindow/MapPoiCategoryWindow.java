/*
 * Pop-up with six category buttons, where a tap reports the matching PoiCategory constant to a
 * listener. The buttons exist only after the first show runs onCreate, which inflates the layout
 * and wires every button to this window's onClick. The window does not close itself on a tap; it
 * passes itself along so the handler can dismiss it.
 */
package com.torbelio.android.cityguide.popwindow;

import android.content.Context;
import android.view.View;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.db.domain.PoiCategory;

public class MapPoiCategoryWindow extends PopWindow implements View.OnClickListener {

    private OnPoiCategoryItemClickListener mItemClickLisn;

    public MapPoiCategoryWindow(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.pop_map_poi_type);
        initContentView();
    }

    private void initContentView() {
        // Each button shares the single onClick below, which tells them apart by view id.
        findViewById(R.id.btnPoiAll).setOnClickListener(this);
        findViewById(R.id.btnViewSpot).setOnClickListener(this);
        findViewById(R.id.btnEatery).setOnClickListener(this);
        findViewById(R.id.btnShopping).setOnClickListener(this);
        findViewById(R.id.btnExperience).setOnClickListener(this);
        findViewById(R.id.btnTraffic).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored and the window stays open.
        if (mItemClickLisn != null) {
            if (v.getId() == R.id.btnPoiAll) {
                // For example, tapping btnEatery calls the listener with this window and
                // PoiCategory.CATEGORY_EATERY.
                mItemClickLisn.onPoiCategoryItemClick(this, PoiCategory.CATEGORY_ALL);
            } else if (v.getId() == R.id.btnViewSpot) {
                mItemClickLisn.onPoiCategoryItemClick(this, PoiCategory.CATEGORY_VIEWSPOT);
            } else if (v.getId() == R.id.btnEatery) {
                mItemClickLisn.onPoiCategoryItemClick(this, PoiCategory.CATEGORY_EATERY);
            } else if (v.getId() == R.id.btnShopping) {
                mItemClickLisn.onPoiCategoryItemClick(this, PoiCategory.CATEGORY_SHOPPING);
            } else if (v.getId() == R.id.btnExperience) {
                mItemClickLisn.onPoiCategoryItemClick(this, PoiCategory.CATEGORY_EXPERIENCE);
            } else if (v.getId() == R.id.btnTraffic) {
                mItemClickLisn.onPoiCategoryItemClick(this, PoiCategory.CATEGORY_TRAFFIC);
            }
        }
    }

    public void setOnPoiCategoryItemClickListener(OnPoiCategoryItemClickListener lisn) {
        mItemClickLisn = lisn;
    }

    public static interface OnPoiCategoryItemClickListener {
        void onPoiCategoryItemClick(MapPoiCategoryWindow window, int categoryId);
    }
}
