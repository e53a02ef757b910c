/*
 * Hosts two pages in a custom view pager, each holding a MainActivity started through this
 * ActivityGroup's local activity manager. The pager is given the manager in setup before any page
 * is added, and createViewPager runs once, after both page specs have been added.
 */
package com.torbelio.android.cityguide.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.view.CustomViewPager;

public class HomeActivity extends ActivityGroup {

    private static final String TAG = HomeActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);

        CustomViewPager homeViewPager = (CustomViewPager) findViewById(R.id.homeViewPager);
        homeViewPager.setup(getLocalActivityManager());

        CustomViewPager.PageSpec spec1 = homeViewPager.newPageSpec().setPageContent(new Intent(this, MainActivity.class)).setPageIndicator();
        homeViewPager.addPage(spec1);

        CustomViewPager.PageSpec spec2 = homeViewPager.newPageSpec().setPageContent(new Intent(this, MainActivity.class)).setPageIndicator();
        homeViewPager.addPage(spec2);

        homeViewPager.createViewPager();
    }
}
