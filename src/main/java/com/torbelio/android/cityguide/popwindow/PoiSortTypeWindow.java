/*
 * Pop-up offering three sort orders for points of interest, where a tap hands the chosen order to
 * a listener. Each sort constant equals a button's view id, so the clicked view's id is passed on
 * as the sort type without any mapping. The window does not close itself on a tap; the handler
 * gets the window to do that.
 */
package com.torbelio.android.cityguide.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.torbelio.android.cityguide.R;

public class PoiSortTypeWindow extends PopWindow {

    /**
     * Callers compare the reported sortTypeId with these; tapping btnNearBest, for example,
     * reports a value equal to SORT_TYPE_NEAR_BEST.
     */
    public static final int       SORT_TYPE_BEEN_BEST  = R.id.btnBeenBest;
    public static final int       SORT_TYPE_REMARK_BEST  = R.id.btnRemarkBest;
    public static final int       SORT_TYPE_NEAR_BEST  = R.id.btnNearBest;

    private OnPoiSortTypeClickListener    mClickLisn;

    /**
     * One shared listener serves all three buttons, since the view id alone identifies the choice.
     */
    private View.OnClickListener mPoiSortTypeClickLisn = new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              // With no listener set, taps do nothing.
                                                              if (mClickLisn != null) {
                                                                  mClickLisn
                                                                          .onPoiSortTypeClick(PoiSortTypeWindow.this,
                                                                                              v.getId());
                                                              }
                                                          }
                                                      };

    public PoiSortTypeWindow(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.pop_poi_sort_type);
        initContentView();

    }

    private void initContentView() {
        Button btn = (Button) findViewById(R.id.btnBeenBest);
        btn.setOnClickListener(mPoiSortTypeClickLisn);
        btn = (Button) findViewById(R.id.btnRemarkBest);
        btn.setOnClickListener(mPoiSortTypeClickLisn);
        btn = (Button) findViewById(R.id.btnNearBest);
        btn.setOnClickListener(mPoiSortTypeClickLisn);
    }

    public void setOnPoiSortTypeClickListener(OnPoiSortTypeClickListener lisn) {
        mClickLisn = lisn;
    }

    public static interface OnPoiSortTypeClickListener {
        void onPoiSortTypeClick(PoiSortTypeWindow window, int sortTypeId);
    }
}
