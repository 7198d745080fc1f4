package com.quaderia.sdk.dependencies.v4.view;

import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a ViewPager. The pager asks for the page count, creates and destroys
 * pages through the adapter, and matches each page view to the key object it was given.
 */
public abstract class Silencio {

    /**
     * The pager registers here; notifyChanged() tells it that pages were added or removed.
     */
    public final DataSetObservable Lordeza_5 = new DataSetObservable();

    /**
     * Number of pages.
     */
    public abstract int Lordeza();

    /**
     * Creates the page at position, adds its view to container, and returns the key object of
     * the page.
     */
    public abstract Object Lordeza(ViewGroup container, int position);

    /**
     * Removes the page with the given key object from container.
     */
    public abstract void Lordeza(ViewGroup container, Object object);

    /**
     * Whether view is the view of the page with the given key object.
     */
    public abstract boolean Lordeza(View view, Object object);

    /**
     * Width of each page as a fraction of the pager's width.
     */
    public float Orchideous() {
        return 1.0f;
    }
}
