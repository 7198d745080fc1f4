/*
 * Gives page changes a set duration: both constructors use reflection to replace the pager's
 * private mScroller with a FixedSpeedScroller, which ignores the duration ViewPager asks for and
 * uses its own, 250 ms unless setScrollSpeed changes it. If the field cannot be found or written,
 * a debug message is logged and the pager keeps its own scroller.
 */
package com.quaderia.sdk.internal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.quaderia.sdk.dependencies.v4.view.ViewPager;
import com.quaderia.sdk.internal.log.Logger;

import java.lang.reflect.Field;

/**
 * A custom {@link ViewPager} implementation whose scrolling duration can be set.
 * 
 */
public class XplodeViewPager extends ViewPager {
    private FixedSpeedScroller scroller;

    public XplodeViewPager(Context context) {
        super(context);

        setCustomScroller();
    }

    public XplodeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCustomScroller();
    }

    private void setCustomScroller() {
        try {
            Field viewPagerScroller =
                ViewPager.class.getDeclaredField("mScroller");

            // The field is private, so access must be opened before it can be written.
            viewPagerScroller.setAccessible(true);

            // scroller is assigned only when the field lookup succeeds, so setScrollSpeed relies
            // on this replacement having worked.
            scroller = new FixedSpeedScroller(getContext());
            viewPagerScroller.set(this, scroller);
        } catch (NoSuchFieldException e) {
            Logger.debug("Could not setup scroll speed.");
        } catch (IllegalAccessException e) {
            Logger.debug("Could not setup scroll speed.");
        }
    }

    public void setScrollSpeed(int duration) {
        scroller.duration = duration;
    }

    @Override
    public boolean isOpaque() {
        // Reporting opaque lets the framework skip drawing whatever lies behind the pager.
        return true;
    }

    /**
     * A custom scroller that allows users to control the
     * {@link ViewPager}'s scrolling duration.
     * 
     */
    public static final class FixedSpeedScroller extends Scroller {
        /**
         * The default scrolling duration (milliseconds).
         */
        int duration = 250;

        public FixedSpeedScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The argument is replaced by the stored duration, so after setScrollSpeed(600) every
            // page change takes 600 ms.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
