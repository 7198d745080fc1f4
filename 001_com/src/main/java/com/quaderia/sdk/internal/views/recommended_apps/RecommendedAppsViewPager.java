package com.quaderia.sdk.internal.views.recommended_apps;

import android.content.Context;

import com.quaderia.sdk.dependencies.v4.view.ViewPager;

/**
 * Carousel of recommended app cards. Each page is as wide as the adapter's page-width fraction
 * (RecommendedAppsPagerAdapter.getPageWidth()), so a card narrower than the pager leaves the next card in view.
 */
public class RecommendedAppsViewPager extends ViewPager {

    /**
     * Page-change listener of the carousel, with empty callbacks to override as needed.
     */
    public static class SimplePageChangeListener {

        /**
         * The scroll state changed: 0 idle, 1 dragged by the user, 2 settling on a page.
         */
        public void onPageScrollStateChanged(int state) {
        }
    }

    public RecommendedAppsViewPager(Context context) {
        super(context);
    }

    /**
     * Sets the carousel's listener; null removes it.
     */
    public void setOnPageChangeListener(final SimplePageChangeListener listener) {
        if (listener == null) {
            setOnPageChangeListener((ViewPager.OnPageChangeListener) null);
            return;
        }
        setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
