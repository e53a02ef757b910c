/*
 * Supplies a pager and its page indicator with one page per navigation image. Each page is a new
 * view that loads that item's image from its URI asynchronously.
 */
package com.torbelio.android.cityguide.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.db.domain.NavigationImage;
import com.torbelio.lib.adapter.CustomizePageAdapter;
import com.torbelio.lib.asyncimage.AsyncImageView;
import com.torbelio.lib.view.pageindicator.IconPagerAdapter;

import java.util.List;

public class NavigationAdapter extends CustomizePageAdapter<NavigationImage> implements IconPagerAdapter {

    public NavigationAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
    }

    public NavigationAdapter(LayoutInflater layoutInflater, List<NavigationImage> data) {
        super(layoutInflater, data);
    }

    @Override
    protected View createItem(ViewGroup container, int position) {
        AsyncImageView aiv = new AsyncImageView(container.getContext());
        aiv.setAsyncImage(getItem(position).getImageUri());
        return aiv;
    }

    @Override
    public int getIconResId(int index) {
        // The index is ignored, so every indicator dot uses the same drawable and takes its look
        // from the selector's state.
        return R.drawable.selector_indicator_nav;
    }

}
