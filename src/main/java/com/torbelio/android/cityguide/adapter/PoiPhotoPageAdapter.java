/*
 * Builds photo pages for a pager, one per photo. Each page inflates a layout holding a photo view
 * and a loading spinner, starts loading the photo's pic670 image, and hides the spinner once the
 * image arrives. A view holder recording the page position and the photo view is stored as the
 * page's tag.
 */
package com.torbelio.android.cityguide.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torbelio.android.cityguide.R;
import com.torbelio.android.cityguide.http.domain.PoiPhoto;
import com.torbelio.lib.adapter.CustomizePageAdapter;
import com.torbelio.lib.asyncimage.AsyncImageView;
import com.torbelio.lib.view.scaleimageview.PhotoView;

import java.util.List;

/**
 * 
 * @ClassName: PoiPhotoPageAdapter
 * 
 */
public class PoiPhotoPageAdapter extends CustomizePageAdapter<PoiPhoto> {

    public PoiPhotoPageAdapter(LayoutInflater layoutInflater, List<PoiPhoto> data) {
        super(layoutInflater, data);
    }

    public PoiPhotoPageAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
    }

    @Override
    protected View createItem(ViewGroup container, int position) {
        PoiPhoto photo = getItem(position);
        ViewHolder vh = new ViewHolder();
        View convertView = getLayoutInflater().inflate(R.layout.item_poi_photo_borwse, null);
        convertView.setTag(vh);
        // Declared final so the listener below can capture it. The spinner stays visible if the
        // load fails or is cancelled.
        final ProgressBar pbLoading = (ProgressBar) convertView.findViewById(R.id.pbLoading);
        vh.pv = (PhotoView) convertView.findViewById(R.id.ivPhoto);
        vh.pv.setImageTaskListener(new AsyncImageView.ImageTaskListener() {
            @Override
            public void onImageTaskPre(AsyncImageView asyncImageView, String imageUrl) {}

            @Override
            public Bitmap onImageTaskCreateBitmap(AsyncImageView asyncImageView, String imageUrl, Bitmap imageBitmap) {
                return imageBitmap;
            }

            @Override
            public void onImageTaskLoaded(AsyncImageView asyncImageView, String imageUrl, boolean success) {
                // Only a successful load hides the spinner; the bitmap itself was passed through
                // unchanged above.
                if (success) {
                    pbLoading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onImageLoadedFromCache(AsyncImageView imageView, String imageUrl, boolean hasFadeInEffect) {
                // A cache hit hides the spinner only when a fade-in is applied.
                if (hasFadeInEffect) {
                    pbLoading.setVisibility(View.GONE);
                }

            }

            @Override
            public void onImageTaskCancelled(AsyncImageView asyncImageView, String imageUrl) {}
        });
        vh.pv.setCacheAsyncImageFadeIn(photo.getPic670());
        // The position is kept in the holder stored as the view's tag, so it can be read back from
        // the page view.
        vh.pos = position;
        return convertView;
    }

    public static class ViewHolder {
        public int      pos;
        public PhotoView pv;
    }

}
