package com.quaderia.sdk.dependencies.v4.view;

import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a ViewPager. The pager asks for the page count, creates and destroys
 * pages through the adapter, and matches each page view to the key object it was given.
 */
public abstract class PagerAdapter {

    /**
     * The pager registers here; notifyChanged() tells it that pages were added or removed.
     */
    public final DataSetObservable observable = new DataSetObservable();

    /**
     * Number of pages.
     */
    public abstract int getCount();

    /**
     * Creates the page at position, adds its view to container, and returns the key object of
     * the page.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /**
     * Removes the page with the given key object from container.
     */
    public abstract void destroyItem(ViewGroup container, Object object);

    /**
     * Whether view is the view of the page with the given key object.
     */
    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Width of each page as a fraction of the pager's width.
     */
    public float getPageWidth() {
        return 1.0f;
    }
}
