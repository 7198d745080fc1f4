package com.quaderia.sdk.dependencies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quaderia.sdk.dependencies.Orchideous.Lordeza.Lordeza_2;
import com.quaderia.sdk.dependencies.Orchideous.Lordeza.Oppugno;
import com.quaderia.sdk.dependencies.Orchideous.Lordeza.Orchideous;
import com.quaderia.sdk.dependencies.v4.view.Silencio;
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
        pager.setAdapter(new Silencio() {
            @Override
            public int Lordeza() {
                return 3;
            }

            @Override
            public Object Lordeza(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void Lordeza(ViewGroup container, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean Lordeza(View view, Object object) {
                return view == object;
            }
        });
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 200);

        final List<Integer> selected = new ArrayList<Integer>();
        final List<Integer> states = new ArrayList<Integer>();
        pager.setOnPageChangeListener(new ViewPager.Incendio() {
            @Override
            public void Lordeza(int position) {
                selected.add(position);
            }

            @Override
            public void Orchideous(int state) {
                states.add(state);
            }
        });

        pager.setCurrentItem(2, true);
        assertEquals(Arrays.asList(2), selected);
        assertEquals(2, pager.getCurrentItem());

        // The 100 ms scroll is done once the clock has passed it.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        pager.computeScroll();
        pager.computeScroll();
        assertEquals(600, pager.getScrollX());
        assertEquals(Arrays.asList(2, 0), states);

        View sheet = new View(context);
        Oppugno slide = Oppugno.Lordeza(sheet, "translationY", new float[]{100f, 0f});
        slide.Orchideous(200L);
        final List<String> calls = new ArrayList<String>();
        slide.Lordeza(new Orchideous() {
            @Override
            public void Lordeza(Lordeza_2 animation) {
                calls.add("start");
            }

            @Override
            public void Orchideous(Lordeza_2 animation) {
                calls.add("end");
            }
        });
        slide.Lordeza();
        assertFalse(calls.contains("end"));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("start", "end"), calls);
        assertEquals(1f, slide.Flipendo, 0f);
        assertEquals(0f, sheet.getTranslationY(), 0f);
        assertTrue(pager.getChildCount() > 0);
    }
}
