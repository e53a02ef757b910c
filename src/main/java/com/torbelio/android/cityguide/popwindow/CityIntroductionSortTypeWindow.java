/*
 * Shows the city introductions from the activity's business object as a list in a pop-up, hands a
 * tapped row to the caller's listener and then closes. The content is built in the constructor
 * rather than in onCreate, so the list is read and filled once, when the window is made, and is
 * not reloaded on later shows.
 */
package com.torbelio.android.cityguide.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.activity.BaseActivity;
import com.torbelio.android.cityguide.adapter.CityIntroductionAdapter;
import com.torbelio.android.cityguide.db.domain.CityIntroduction;

import java.util.List;

public class CityIntroductionSortTypeWindow extends PopWindow implements OnItemClickListener {

    private BaseActivity                  mActivity;
    private OnItemClickListener        mListener;

    public CityIntroductionSortTypeWindow(BaseActivity activity, Context context,
                                          OnItemClickListener listener) {
        super(context);
        mActivity = activity;
        mListener = listener;
        // initView must run first, because initContentView looks up the list inside the content
        // that initView adds to the frame.
        initView();
        initContentView();
    }

    private void initView() {
        View v = mActivity.getLayoutInflater().inflate(R.layout.pop_city_intro_sort, null);
        setContentView(v);
    }

    private void initContentView() {
        List<CityIntroduction> introList = mActivity.getCityGuideBusiness()
                .getCityIntroductions();
        ListView lvContent = (ListView) findViewById(R.id.lvContent);
        // The adapter inflates rows with the inflater of the context passed to the constructor,
        // while the outer layout above was inflated with the activity's inflater.
        CityIntroductionAdapter adapter =
                new CityIntroductionAdapter(getLayoutInflater(),
                                            introList,
                                            R.layout.item_city_introduction_sort,
                                            true);
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The caller's listener gets the row arguments before the window closes; dismiss then also
        // runs PopWindow's onStop and any dismiss listener.
        mListener.onItemClick(parent, view, position, id);
        if (isShowing()) {
            dismiss();
        }
    }
}
