/*
 * Pager adapter with one ImageView per promotion screenshot. Each page shows a grey fill, then
 * asks the shared image loader for its image at display size. When the image arrives it is shown
 * and handed to the BlurredBackground as the tile for that position. Every result, success or
 * failure, is posted on the EventBus as a LoadEvent; the controller uses it to show the countdown
 * and start its timers. The pages are the ImageViews themselves, which this adapter adds to and
 * removes from the container.
 */
package com.quaderia.sdk.internal.ui.interstitial;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaderia.sdk.dependencies.universalimageloader.core.DisplayImageOptions;
import com.quaderia.sdk.dependencies.universalimageloader.core.ImageSource;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.FailReason;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.LoadedFrom;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.NonViewAware;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ViewScaleType;
import com.quaderia.sdk.dependencies.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quaderia.sdk.dependencies.v4.view.PagerAdapter;
import com.quaderia.sdk.dependencies.v4.view.ViewCompat;
import com.quaderia.sdk.dependencies.v4.view.ViewPager;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.utils.ImageLoaderProvider;
import com.quaderia.sdk.internal.utils.UiUtils;

import java.util.List;

final class PromotionPagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Raw list whose elements are cast to PromotionImage in instantiateItem; any other element
     * type throws ClassCastException there.
     */
    private final List images;
    final BlurredBackground parallax;
    /**
     * Pager size passed in by the layout listener; here it appears only in the debug log next to
     * the loaded bitmap's size.
     */
    final int imageWidth;
    final int imageHeight;
    /**
     * Captured once at construction; it decides how the display size is mapped to the requested
     * width and height.
     */
    private int orientation;

    public PromotionPagerAdapter(Context context,
        int width, int height,
        BlurredBackground parallax,
        List images) {
        this.context = context;

        this.orientation = this.context.getResources().getConfiguration().orientation;

        this.images = images;
        this.parallax = parallax;
        this.imageWidth = width;
        this.imageHeight = height;
    }

    @Override
    public final int getCount() {
        return images.size();
    }


    /**
     * Posted once per finished load with the page position and a success flag; the controller
     * reacts to the event's arrival, not to its contents.
     */
    public static final class LoadEvent {
        private int position;
        private boolean loaded;

        public LoadEvent(int position, boolean loaded) {
            this.position = position;
            this.loaded = loaded;
        }
    }

    @Override
    public final Object instantiateItem(final ViewGroup container, final int position) {
        Logger.debug("Instantiating new item at position " + position);

        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(params);

        // Each page is drawn on its own hardware layer.
        ViewCompat.setLayerType(imageView, View.LAYER_TYPE_HARDWARE, null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(new ColorDrawable(Color.argb(255, 79, 79, 79))); // #4f4f4f

        // position comes from the pager and is within 0 to getCount() - 1, so it indexes the list
        // directly.
        final PromotionImage image = (PromotionImage) this.images.get(position);

        final DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory = true;
        optionsBuilder.cacheOnDisk = true;
        final DisplayImageOptions displayOptions = optionsBuilder.build();

        ImageSource request;
        // Same request choice as the controller's icon, but without the thumbnail flag.
        if (image.hasParams) {
            request = new ImageSource.Builder(image.url, image.key, image.version)
                    .quality(image.quality)
                    .build();
        } else {
            request = new ImageSource.Builder(image.url).build();
        }

        int dimensions[] = UiUtils.getDisplaySize(context);
        // dimensions[0] is taken as the width in portrait and as the height otherwise. Example:
        // {1080, 1920} requests 1080 x 1920 in portrait and 1920 x 1080 in landscape.
        int width = orientation == Configuration.ORIENTATION_PORTRAIT ? dimensions[0] : dimensions[1];
        int height = orientation == Configuration.ORIENTATION_PORTRAIT ? dimensions[1] : dimensions[0];

        // The CROP scale type matches the CENTER_CROP set on the ImageView.
        final NonViewAware displayTask =
                new NonViewAware(request, width, height,
                        ViewScaleType.CROP);
        displayTask.options = displayOptions;
        displayTask.listener = new SimpleImageLoadingListener() {
                    @Override
                    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        // A failure still posts an event, so a page that cannot load does not keep
                        // the countdown from starting.
                        EventBus.getInstance().post(new LoadEvent(position, false));
                    }

                    @Override
                    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, LoadedFrom loadInfo) {
                        super.onLoadingComplete(imageUri, view, loadedImage, loadInfo);
                        // The event is posted before the bitmap is shown; the position is the one
                        // captured when the page was created.
                        EventBus.getInstance().post(new LoadEvent(position, true));
                        Logger.debug("Got bitmap of size " + loadedImage.getWidth() + "x" + loadedImage.getHeight() + " vs. " + PromotionPagerAdapter.this.imageWidth + "x" + PromotionPagerAdapter.this.imageHeight);
                        imageView.setImageBitmap(loadedImage);

                        if (PromotionPagerAdapter.this.parallax != null) {
                            // Only set when a blurred background exists, so the tile at this
                            // position matches the page.
                            PromotionPagerAdapter.this.parallax.setTile(position, loadedImage);
                        }
                    }
                };

        ImageLoaderProvider.getImageLoader().submit(displayTask);

        container.addView(imageView);

        // The ImageView is both the page and its key, which is why isViewFromObject compares by
        // identity.
        return imageView;
    }

    @Override
    public final void destroyItem(final ViewGroup container, final Object object) {
        // The key object is the view itself, so it is removed from the container directly.
        container.removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }
}
