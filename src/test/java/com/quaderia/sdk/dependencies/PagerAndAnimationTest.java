/*
 * Checks the SDK's repackaged ViewPager and animation classes under Robolectric. An
 * XplodeViewPager with a three-page adapter is measured at 300 by 200 and asked to scroll smoothly
 * to page 2. The test checks the selection callback, the final scroll offset and the scroll-state
 * changes once the clock has run past the scroll's duration. It then runs an ObjectAnimator on a
 * view's translationY and checks that the start and end callbacks fire in order and that the view
 * ends at the end value.
 */
package com.quaderia.sdk.dependencies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quaderia.sdk.dependencies.nineoldandroids.animation.Animator;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.AnimatorListenerAdapter;
import com.quaderia.sdk.dependencies.nineoldandroids.animation.ObjectAnimator;
import com.quaderia.sdk.dependencies.v4.view.PagerAdapter;
import com.quaderia.sdk.dependencies.v4.view.ViewPager;
import com.quaderia.sdk.internal.views.XplodeViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The interstitial's pager moves to a page through the scroller it installs by reflection and
 * reports the change to its listener; a slide animation runs to its end callback on the clock.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerAndAnimationTest {

    @Test
    public void pageChangeReachesListenerAndSlideEndsOnTheClock() {
        Context context = RuntimeEnvironment.getApplication();

        XplodeViewPager pager = new XplodeViewPager(context);
        // Throws unless the reflective lookup of mScroller found the field.
        pager.setScrollSpeed(100);
        // Each page is a plain view added to the pager, and isViewFromObject matches a page by
        // identity with the object returned for it.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // An exact width of 300 makes each page 300 pixels wide, which fixes the scroll offset
        // checked below.
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 200);

        final List<Integer> selected = new ArrayList<Integer>();
        final List<Integer> states = new ArrayList<Integer>();
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                states.add(state);
            }
        });

        // onPageSelected fires during this call, and the current item changes at once, before the
        // scroll has moved.
        pager.setCurrentItem(2, true);
        assertEquals(Arrays.asList(2), selected);
        assertEquals(2, pager.getCurrentItem());

        // The 100 ms scroll is done once the clock has passed it.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The first call finds the scroller past its duration, moves to its final X of 2 × 300 =
        // 600 and returns, and the second finds it finished and completes the scroll.
        pager.computeScroll();
        pager.computeScroll();
        assertEquals(600, pager.getScrollX());
        // The listener heard state 2 when the smooth scroll began and state 0 when the second
        // computeScroll completed it.
        assertEquals(Arrays.asList(2, 0), states);

        View sheet = new View(context);
        ObjectAnimator slide = ObjectAnimator.ofFloat(sheet, "translationY", 100f, 0f);
        slide.setDuration(200L);
        final List<String> calls = new ArrayList<String>();
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                calls.add("start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                calls.add("end");
            }
        });
        // start() reports the start callback, but the end can only come once the clock has passed
        // the 200 ms duration.
        slide.start();
        assertFalse(calls.contains("end"));

        // One second on the clock is well past 200 ms, so the animation has reached its end value.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("start", "end"), calls);
        // animatedFraction is read directly as a field; 1 means the animation has completed.
        assertEquals(1f, slide.animatedFraction, 0f);
        assertEquals(0f, sheet.getTranslationY(), 0f);
        // The adapter's pages were instantiated and attached as children during layout or the page
        // change.
        assertTrue(pager.getChildCount() > 0);
    }
}
