package com.quaderia.sdk.internal.ui.grid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import com.quaderia.sdk.internal.utils.NativeUtils;
import com.quaderia.sdk.internal.utils.UiUtils;

/**
 * Makes a frosted copy of the loaded background image off the UI thread (a quarter-size copy under
 * a light veil, blurred through NativeUtils) and sets it as the background of the target view.
 * Without the native library NativeUtils leaves the copy as it is, so the target gets it unblurred.
 */
final class FrostedBackgroundTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private final Activity activity;
    private final View target;

    FrostedBackgroundTask(Activity activity, View target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        Bitmap source = bitmaps[0];
        int width = Math.max(1, source.getWidth() / 4);
        int height = Math.max(1, source.getHeight() / 4);
        // A scaled copy of its own: the source stays in the image view, and the blur needs a
        // mutable bitmap.
        Bitmap frosted = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(frosted).drawColor(Color.argb(170, 255, 255, 255));
        NativeUtils.blur(activity, frosted, UiUtils.scale(8, activity.getResources().getDisplayMetrics().density));
        return frosted;
    }

    @Override
    protected void onPostExecute(Bitmap frosted) {
        if (activity.isFinishing()) {
            return;
        }
        UiUtils.setBackground(target, new BitmapDrawable(activity.getResources(), frosted));
    }
}
