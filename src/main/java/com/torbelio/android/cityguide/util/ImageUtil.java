/*
 * Builds a two-state drawable from a nine-patch resource. The pressed state shows the nine-patch
 * rasterised into a bitmap, and every other state shows the nine-patch itself. drawable2Bitmap
 * does the rasterising, and maskImg draws the resulting bitmap onto a canvas over itself and
 * returns it.
 */
package com.torbelio.android.cityguide.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

public class ImageUtil {
    // 将 drawable 转为位图并重绘到自身上（resId 未使用）
    public static Bitmap maskImg(Context context, int resId, Drawable desDrawable) {
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inPurgeable = true;
        bfo.inInputShareable = true;

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap desBitmap = drawable2Bitmap(context, desDrawable);
        Canvas desC = new Canvas(desBitmap);
        desC.drawBitmap(desBitmap, 0, 0, mPaint);
        return desBitmap;
    }

    // 为 nine-patch 图片生成按下/普通两种状态的 Drawable
    public static StateListDrawable getRecommondMaskDrawable(Context context, int maskResId, int ninePatchResId) {
        StateListDrawable stateDrawable = new StateListDrawable();
        int pressState = android.R.attr.state_pressed;
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inPurgeable = true;
        bfo.inInputShareable = true;
        // The cast throws ClassCastException unless ninePatchResId names a nine-patch resource.
        NinePatchDrawable npd = (NinePatchDrawable) context.getResources().getDrawable(ninePatchResId);
        // The pressed image is a fixed bitmap at intrinsic size, so BitmapDrawable scales it to
        // the view bounds instead of stretching nine-patch regions as npd does.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(maskImg(context, maskResId, npd));
        // StateListDrawable picks the first entry whose states match, and the empty set matches
        // every state, so the pressed entry must be added first.
        stateDrawable.addState(new int[] {pressState}, bitmapDrawable);
        stateDrawable.addState(new int[] {}, npd);
        return stateDrawable;
    }

    /**
     * Returns null for any drawable that is neither a BitmapDrawable nor a NinePatchDrawable.
     */
    public static Bitmap drawable2Bitmap(Context context, Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds start empty, so without this call the drawable would paint nothing and the
            // new bitmap would stay transparent.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return null;
        }
    }
}
