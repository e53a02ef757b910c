/*
 * Wraps a focusable PopupWindow around a FrameLayout, and subclasses put their content into that
 * frame through setContentView. It adds a small lifecycle on top: onCreate runs once, on the first
 * show; onStart runs before every show; onStop runs on every dismissal, including one caused by an
 * outside touch, before the external dismiss listener. Showing an already visible window does
 * nothing, so onStart and onStop stay paired.
 */
package com.torbelio.android.cityguide.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

/**
 * 弹出窗口
 * 
 */
public class PopWindow {

    private FrameLayout            mWindowFrame;
    private PopupWindow            mPoupWindow;

    private OnDismissListener      mOnDismissLisn;
    /**
     * Set once onCreate has run, so the content is built only on the first show.
     */
    private boolean                mCreated;

    public PopWindow(Context context) {
        init(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public PopWindow(Context context, int width, int height) {
        init(context, width, height);
    }

    private void init(Context context, int width, int height) {
        mWindowFrame = new FrameLayout(context);
        // The last argument makes the window focusable, so it can take key input such as typing in
        // a text field.
        mPoupWindow = new PopupWindow(mWindowFrame, width, height, true);
        mPoupWindow.setOutsideTouchable(true);
        // A non-null background together with outside touchability lets a touch outside the window
        // dismiss it; transparent keeps the content's own look.
        mPoupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPoupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Sits in the PopupWindow's own dismiss callback, so the subclass cleanup runs
                // whether dismiss() was called or the user touched outside.
                onStop();
                if (mOnDismissLisn != null) {
                    mOnDismissLisn.onDismiss();
                }
            }
        });
    }

    protected Context getContext() {
        // The content view is the frame, so this is the context given to the constructor.
        return mPoupWindow.getContentView().getContext();
    }

    protected LayoutInflater getLayoutInflater() {
        return (LayoutInflater) mPoupWindow.getContentView().getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected void setFocusable(boolean focusable) {
        mPoupWindow.setFocusable(focusable);
    }

    public void setOnDismissListener(OnDismissListener lisn) {
        mOnDismissLisn = lisn;
    }

    protected void onCreate() {}

    protected void onStart() {}

    protected void onStop() {}

    protected View findViewById(int rid) {
        return mPoupWindow.getContentView().findViewById(rid);
    }

    public void setContentView(int rid) {
        // Inflates the layout straight into the frame; calling it again adds more views instead of
        // replacing the old ones.
        LayoutInflater.from(mWindowFrame.getContext()).inflate(rid, mWindowFrame);
    }

    public void setContentView(View view) {
        mWindowFrame.addView(view);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mWindowFrame.addView(view, params);
    }

    public void setSoftInputMode(int mode){
       mPoupWindow.setSoftInputMode(mode);
    }

    public void showAtLocation(View anchorView, int gravity, int x, int y) {
        // A show while already visible is ignored, so onStart cannot run twice without a matching
        // onStop.
        if (!isShowing()) {
            if (!mCreated) {
                onCreate();
                mCreated = true;
            }
            onStart();
            mPoupWindow.showAtLocation(anchorView, gravity, x, y);
        }
    }

    public void showAsDropDown(View anchorView, int xoff, int yoff) {
        if (!isShowing()) {
            if (!mCreated) {
                onCreate();
                mCreated = true;
            }
            onStart();
            mPoupWindow.showAsDropDown(anchorView, xoff, yoff);
        }
    }

    public boolean isShowing() {
        return mPoupWindow.isShowing();
    }

    public void dismiss() {
        // Dismissing a hidden window is a no-op, so onStop does not run without a show first.
        if (isShowing()) {
            mPoupWindow.dismiss();
        }
    }
}
