/*
 * Binds user comments on a point of interest to list rows built around a view holder, filling in
 * each row's user name, time, text, star rating and avatar. The row's position decides its look.
 * The first row hides its dashed divider, and the frame background changes so that only the final
 * row gets the bottom-edge style.
 */
package com.torbelio.android.cityguide.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.db.domain.PoiComment;
import com.torbelio.lib.adapter.CustomizeAdapter;
import com.torbelio.lib.asyncimage.AsyncImageView;
import com.torbelio.lib.view.RatingView;

import java.util.List;

/**
 * 
 * @ClassName: PoiCommentAdapter
 * 
 */
public class PoiCommentAdapter extends CustomizeAdapter<PoiComment> {

    public PoiCommentAdapter(LayoutInflater layoutInflater, List<PoiComment> data) {
        super(layoutInflater, data);
    }

    public PoiCommentAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        ViewGroup convertView = (ViewGroup) getLayoutInflater().inflate(R.layout.item_poi_comment, null);
        ViewHolder vh = new ViewHolder();
        vh.rlCommentFrame = (RelativeLayout) convertView.findViewById(R.id.rlCommentFrame);
        vh.aivHeadIcon = (AsyncImageView) convertView.findViewById(R.id.ivHeadIcon);
        vh.btvUserName = (TextView) convertView.findViewById(R.id.btvUserName);
        vh.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        vh.tvCommentText = (TextView) convertView.findViewById(R.id.tvCommentText);
        vh.rvRemarkRating = (RatingView) convertView.findViewById(R.id.rvRemarkRating);
        vh.vDashed = convertView.findViewById(R.id.vDashed);
        convertView.setTag(vh);
        return convertView;
    }

    @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        PoiComment item = getItem(position);
        // The holder comes from the tag set in createConvertView, so rows must be created by it.
        ViewHolder vh = (ViewHolder) convertView.getTag();
        vh.btvUserName.setText(item.getUserName());
        vh.tvTime.setText(item.getTime());
        vh.tvCommentText.setText(item.getText());
        vh.rvRemarkRating.setRating(item.getStar());
        vh.aivHeadIcon.setCacheAsyncImageFadeIn(item.getHeadIconUrl(), R.drawable.ic2_noavatar);

        // Both visibilities are set every time because row views are recycled and may carry the
        // other state.
        if (position == 0) {
            vh.vDashed.setVisibility(View.INVISIBLE);
        } else {
            vh.vDashed.setVisibility(View.VISIBLE);
        }

        // A lone row gets the bottom style; otherwise every row except the last gets the middle
        // style. With three comments, rows 0 and 1 are mid and row 2 is btm.
        if (position == 0) {
            if (getCount() == 1) {
                vh.rlCommentFrame.setBackgroundResource(R.drawable.bg2_common_white_grayshadow_btm);
            } else {
                vh.rlCommentFrame.setBackgroundResource(R.drawable.bg2_common_white_grayshadow_mid);
            }
        } else if (position < getCount() - 1) {
            vh.rlCommentFrame.setBackgroundResource(R.drawable.bg2_common_white_grayshadow_mid);
        } else {
            vh.rlCommentFrame.setBackgroundResource(R.drawable.bg2_common_white_grayshadow_btm);
        }

    }

    /**
     * Static, so holders keep no reference to the adapter; one is stored as each row's tag in
     * createConvertView.
     */
    private static final class ViewHolder {
        AsyncImageView  aivHeadIcon;
        TextView        btvUserName;
        TextView        tvTime;
        TextView        tvCommentText;
        RatingView      rvRemarkRating;
        View            vDashed;
        RelativeLayout  rlCommentFrame;
    }

}
