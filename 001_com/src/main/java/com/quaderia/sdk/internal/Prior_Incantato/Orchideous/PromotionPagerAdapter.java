package com.quaderia.sdk.internal.Prior_Incantato.Orchideous;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Reducio;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Tergeo;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Oppugno;
import com.quaderia.sdk.dependencies.Lordeza.Orchideous.Tergeo_2;
import com.quaderia.sdk.dependencies.v4.view.Erecto;
import com.quaderia.sdk.dependencies.v4.view.ViewPager;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.utils.Scruge;

import java.util.List;

/**
 * Pager adapter that makes one ImageView per PromotionImage. It posts a LoadEvent for every load
 * attempt and passes each loaded bitmap to the parallax helper when one exists.
 */
final class PromotionPagerAdapter extends com.quaderia.sdk.dependencies.v4.view.Silencio {
    private final Context context;
    private final List images;
    final com.quaderia.sdk.internal.Prior_Incantato.Orchideous.Lordeza_2 parallax;
    final int imageWidth;
    final int imageHeight;
    /**
     * Captured once at construction. The decode size below follows this value, not later
     * rotations.
     */
    private int orientation;

    public PromotionPagerAdapter(Context context,
        int width, int height,
        com.quaderia.sdk.internal.Prior_Incantato.Orchideous.Lordeza_2 parallax,
        List images) {
        this.context = context;

        this.orientation = this.context.getResources().getConfiguration().orientation;

        this.images = images;
        this.parallax = parallax;
        this.imageWidth = width;
        this.imageHeight = height;
    }

    @Override
    public final int Lordeza() {
        return images.size();
    }


    /**
     * Posted for each page's image result. loaded is false when the image failed.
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
    public final Object Lordeza(final ViewGroup container, final int position) {
        Lordeza.Lordeza.Lordeza_2.Lordeza("Instantiating new item at position " + position);

        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ViewPager.Tergeo params = new ViewPager.Tergeo();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(params);

        Erecto.Lordeza(imageView, 2, null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Grey shown until the bitmap arrives or when loading fails.
        imageView.setImageDrawable(new ColorDrawable(Color.argb(255, 79, 79, 79))); // #4f4f4f

        // images is a raw List, so any element that is not a PromotionImage throws
        // ClassCastException here.
        final PromotionImage image = (PromotionImage) this.images.get(position);

        final Tergeo_2.Lordeza_2 optionsBuilder = new Tergeo_2.Lordeza_2();
        optionsBuilder.Incarcerous = true;
        optionsBuilder.Incendio = true;
        final Tergeo_2 controller = optionsBuilder.Lordeza();

        Oppugno request;
        if (image.Silencio) {
            request = new Oppugno.Lordeza_2(image.Lordeza, image.Tergeo, image.Flipendo)
                    .Lordeza(image.Incendio)
                    .Lordeza();
        } else {
            request = new Oppugno.Lordeza_2(image.Lordeza).Lordeza();
        }

        int dimensions[] = Scruge.Orchideous(context);
        // Index 0 serves as the width in portrait and the pair swaps in landscape. For example,
        // {1080, 1920} decodes at 1080x1920 in portrait and 1920x1080 in landscape.
        int width = orientation == Configuration.ORIENTATION_PORTRAIT ? dimensions[0] : dimensions[1];
        int height = orientation == Configuration.ORIENTATION_PORTRAIT ? dimensions[1] : dimensions[0];

        final com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Incendio displayTask =
                new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Incendio(request, width, height,
                        com.quaderia.sdk.dependencies.Lordeza.Orchideous.Lordeza.Oppugno.Orchideous);
        displayTask.Orchideous = controller;
        displayTask.Flipendo = new com.quaderia.sdk.dependencies.Lordeza.Orchideous.Prior_Incantato.Flipendo() {
                    @Override
                    public final void Lordeza(String imageUri, View view, Tergeo failReason) {
                        super.Lordeza(imageUri, view, failReason);
                        // Failure also posts an event, so the controller's timers start even when
                        // an image never loads.
                        com.quaderia.sdk.internal.Incendio.Lordeza().Tergeo(new LoadEvent(position, false));
                    }

                    @Override
                    public final void Lordeza(String imageUri, View view, Bitmap loadedImage, Reducio loadInfo) {
                        super.Lordeza(imageUri, view, loadedImage, loadInfo);
                        com.quaderia.sdk.internal.Incendio.Lordeza().Tergeo(new LoadEvent(position, true));
                        Lordeza.Lordeza.Lordeza_2.Lordeza("Got bitmap of size " + loadedImage.getWidth() + "x" + loadedImage.getHeight() + " vs. " + PromotionPagerAdapter.this.imageWidth + "x" + PromotionPagerAdapter.this.imageHeight);
                        imageView.setImageBitmap(loadedImage);

                        if (PromotionPagerAdapter.this.parallax != null) {
                            // Each page's bitmap reaches the parallax helper with its position.
                            // Pages that fail never do.
                            PromotionPagerAdapter.this.parallax.Lordeza(position, loadedImage);
                        }
                    }
                };

        com.quaderia.sdk.internal.utils.Silencio.Lordeza().Lordeza(displayTask);

        container.addView(imageView);

        // The view itself is the page key. The check below compares by identity.
        return imageView;
    }

    @Override
    public final void Lordeza(final ViewGroup container, final Object object) {
        // The view is removed, and a page that is created again loads its image again.
        container.removeView((View) object);
    }

    @Override
    public final boolean Lordeza(final View view, final Object object) {
        return view == object;
    }
}
