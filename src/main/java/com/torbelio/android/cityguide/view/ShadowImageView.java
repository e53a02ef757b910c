/*
 * Draws an image with a fixed mask and a state-dependent overlay on top, both stretched to the
 * view's full size. The overlay is registered as a drawable callback and receives the view's
 * drawable state, so pressing the view repaints it in its pressed look.
 */
package com.torbelio.android.cityguide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.torbelio.android.cityguide.R;
import com.torbelio.lib.asyncimage.AsyncImageView;

public class ShadowImageView extends AsyncImageView {
    private static final int sCommonShadowRes = R.drawable.recommod_mask;
    private static final int sPressedShadowRes = R.drawable.recommond_selector;

    private Drawable mCommonShadow;
    private Drawable mPressedShadow;

    
    public ShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShadowImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mCommonShadow = getResources().getDrawable(sCommonShadowRes);
        mPressedShadow = getResources().getDrawable(sPressedShadowRes);

        // A selector needs tracking: clickable gives the view a pressed state, and the callback
        // lets the drawable request redraws.
        if (mPressedShadow instanceof StateListDrawable) {
            setClickable(true);
            mPressedShadow.setCallback(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hasCommonShadow()) {
            mCommonShadow.setBounds(0, 0, getWidth(), getHeight());
            mCommonShadow.draw(canvas);
        }

        // Drawn after the mask so the pressed look stays on top.
        if (hasPressedShadow()) {
            mPressedShadow.setBounds(0, 0, getWidth(), getHeight());
            mPressedShadow.draw(canvas);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (hasPressedShadow() && mPressedShadow.isStateful())
            mPressedShadow.setState(getDrawableState());
    }

    boolean hasCommonShadow() {
        return mCommonShadow != null;
    }
    
    boolean hasPressedShadow() {
        return mPressedShadow != null;
    }
    

    @Override
    protected boolean verifyDrawable(Drawable dr) {
        // Accepting mPressedShadow lets its invalidation requests redraw this view instead of
        // being ignored.
        return super.verifyDrawable(dr) || dr == mPressedShadow;
    }
}
