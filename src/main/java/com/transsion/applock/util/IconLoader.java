/*
 * Loads app icons into ImageViews, answering from IconCache when it can and otherwise fetching the
 * icon from PackageManager on the shared ExecutorUtils pool. The worker thread wraps the icon and
 * target view in an ImageLoadResult and sends it as message 1 to a main-looper Handler, which
 * posts the actual set call to the view. Icons are converted to bitmaps and cached, except for
 * com.android.vending, whose drawable is passed through uncached.
 */
package com.transsion.applock.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

/**
 * 图标加载类
 */
public class IconLoader {

    private Context context;
    private PackageManager packageManager;
    private IconCache iconCache;

    private static IconLoader instance;

    private IconLoader(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();
        initCache();
    }

    private void initCache() {
        iconCache = IconCache.getInstance();
    }

    public static synchronized IconLoader getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the long-lived singleton holds no activity.
            instance = new IconLoader(context.getApplicationContext());
        }
        return instance;
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ImageLoadResult result = (ImageLoadResult) msg.obj;
                    // A bitmap result takes precedence; a result with neither field set is
                    // ignored.
                    if (result.bitmap != null) {
                        setBitmapOnView(result.view, result.bitmap, result.packageName);
                    } else if (result.drawable != null) {
                        setDrawableOnView(result.view, result.drawable, result.packageName);
                    }
                    break;
            }
        }
    };

    private void setBitmapOnView(final View view, final Bitmap bitmap, final String packageName) {
        view.post(new Runnable() {
            @Override
            public void run() {
                ImageView icon = (ImageView) view;
                // An empty package name skips the update and leaves the view's current image.
                if (icon != null && !TextUtils.isEmpty(packageName)) {
                    icon.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void setDrawableOnView(final View view, final Drawable drawable, final String packageName) {
        view.post(new Runnable() {
            @Override
            public void run() {
                ImageView icon = (ImageView) view;
                if (icon != null && !TextUtils.isEmpty(packageName)) {
                    icon.setImageDrawable(drawable);
                }
            }
        });
    }

    public void loadIcon(final String packageName, final ImageView imageView) {
        Bitmap bitmap = iconCache.getIcon(packageName);
        // A recycled bitmap cannot be drawn, so it is treated as a miss and reloaded.
        if (bitmap != null && !bitmap.isRecycled() && imageView != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            ExecutorUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on a pool thread. A missing package throws NameNotFoundException,
                        // which the catch below swallows, so the view keeps whatever image it had.
                        Drawable drawable = packageManager.getApplicationIcon(packageName);
                        if(TextUtils.equals("com.android.vending", packageName)){
                            ImageLoadResult result = new ImageLoadResult(imageView, packageName, drawable);
                            handler.obtainMessage(1, result).sendToTarget();
                        } else{
                            // Only a non-null conversion is cached and delivered; a null bitmap
                            // means the view is never updated for this request.
                            Bitmap bitmap = AppLockHelper.drawableToBitmap(drawable);
                            if (bitmap != null) {
                                // Another thread may have cached the same package in the meantime;
                                // putIcon then keeps the earlier bitmap, but this one is still
                                // shown.
                                iconCache.putIcon(packageName, bitmap);
                                ImageLoadResult result = new ImageLoadResult(imageView, packageName, bitmap);
                                handler.obtainMessage(1, result).sendToTarget();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Carries the view, the package name and either a bitmap or a drawable from the worker thread
     * to the main-thread handler.
     */
    private static class ImageLoadResult {
        private View view;
        private String packageName;
        private Bitmap bitmap;
        private Drawable drawable;

        private ImageLoadResult(View view, String packageName, Bitmap bitmap) {
            this.view = view;
            this.packageName = packageName;
            this.bitmap = bitmap;
        }

        private ImageLoadResult(View view, String packageName, Drawable drawable) {
            this.view = view;
            this.packageName = packageName;
            this.drawable = drawable;
        }
    }
}
