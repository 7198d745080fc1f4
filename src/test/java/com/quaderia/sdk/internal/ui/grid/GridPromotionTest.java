package com.quaderia.sdk.internal.ui.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.dependencies.v4.view.ViewPager;
import com.quaderia.sdk.internal.SdkPreferences;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.promo.PromotionLoader;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.properties.PromotionString;
import com.quaderia.sdk.internal.views.grid.AppGridPage;
import com.quaderia.sdk.internal.views.grid.TickView;
import com.quaderia.sdk.promotion.PromotionActivity;
import com.quaderia.stubs.android.AndroidHttp;
import com.quaderia.stubs.server.Request;
import com.quaderia.stubs.server.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The grid promotion screen: shown from the stand-in server's "grid" breakpoint, paged, tapped
 * and left; the cut of the products into pages and their layout; the ids reported as seen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridPromotionTest {

    /** The products of the data file's grid, in order. */
    private static final List<String> TITLES = Arrays.asList("Marble Run", "Tile Quest", "Word Garden",
            "Pixel Pilot", "Cube Farm", "Star Chef", "Rally Kid", "Maze Fox", "Sky Bridge", "Gem Tower",
            "Paper Boat", "Night Owl");

    /**
     * Runs once after every test, because all the tests share the one server that
     * initialiseAgainstStandIn starts lazily.
     */
    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void theGridIsShownPagedTappedAndReportedOnLeaving() throws Exception {
        // In a later test this finds the SDK already initialised and the server still running, and
        // reuses both.
        Application app = initialiseAgainstStandIn();
        StandInServer server = StandInServer.current();
        // showGrid returns only once the pager has its adapter, so the pages below exist.
        ActivityController<PromotionActivity> screen = showGrid(app);
        GridPagerAdapter pages = adapterOf(screen.get());

        // The first page holds the data file's first products, and there is a second page.
        List<GridProduct> first = appsOf(pages, 0);
        // Only two or more pages are required, because how many products a page holds is decided
        // by the screen and not by this test.
        assertTrue("one page only", pages.getCount() >= 2);
        // Compared by index, so the first page must begin with the data file's first product and
        // keep its order.
        for (int i = 0; i < first.size(); i++) {
            assertEquals(TITLES.get(i), first.get(i).title.text);
        }
        // Loaded icons replace the placeholder; the last product's icon is missing on the server.
        GridProduct last = appsOf(pages, pages.getCount() - 1).get(appsOf(pages, pages.getCount() - 1).size() - 1);
        assertEquals("Night Owl", last.title.text);
        // Polls the pixel at the centre of the first icon until it has the loaded image's colour,
        // so the check below runs after at least one download has landed.
        waitFor(first.get(0), Color.rgb(0xE5, 0x39, 0x35));
        assertEquals(Color.rgb(79, 79, 79), centreOf(last));

        // A swipe to the second page.
        ViewPager pager = pagerOf(screen.get());
        // swipeLeft idles the looper after letting go, so the pager has settled by the time its
        // current item is read.
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());

        // A tap on the third product reports its position and opens its target.
        server.clearRequests();
        ViewGroup firstPage = (ViewGroup) pages.pages.get(0);
        // Child 2 of the first page must be the view of the third product, placed in product
        // order.
        assertTrue(firstPage.getChildAt(2) instanceof TickView);
        firstPage.getChildAt(2).performClick();
        // The market intent can only resolve because showGrid registered an activity for the
        // market scheme.
        Intent opened = shadowOf(screen.get()).getNextStartedActivity();
        assertNotNull("the target was not opened", opened);
        assertEquals("market://details?id=com.quaderia.sample.wordgarden", String.valueOf(opened.getData()));
        Request click = awaitRequest(server, "promo_click");
        // Positions count from zero, so the third product reports 2; the value is read through
        // Number because a JSON number may parse as Integer or Long.
        assertEquals(2L, ((Number) click.json().get("position")).longValue());
        assertEquals("stand-in-grid-product-3", click.json().get("tracking"));

        // Leaving reports the featured product and the products of both pages seen.
        screen.pause();
        Request present = awaitRequest(server, "promo_present");
        // The expected ids are the featured product's id plus the ids of page 0 and of page 1,
        // which the swipe showed. Comparing sets ignores both order and duplicates.
        Set<String> expected = new HashSet<String>();
        expected.add("stand-in-grid-featured");
        for (GridProduct seen : appsOf(pages, 0)) {
            expected.add(seen.target.tracking);
        }
        for (GridProduct seen : appsOf(pages, 1)) {
            expected.add(seen.target.tracking);
        }
        assertEquals(expected, new HashSet<Object>((List<?>) present.json().get("trackingList")));
        // Finishing posts the close event, so the SDK no longer counts a promotion as open.
        screen.get().finish();
        screen.stop().destroy();
    }

    @Test
    public void eachFlushReportsOnlyTheIdsSeenSinceTheLastOneAndEachIdOnce() throws Exception {
        Application app = initialiseAgainstStandIn();
        StandInServer server = StandInServer.current();
        Intent intent = new Intent(app, PromotionActivity.class).putExtra(PromotionActivity.PARAM_BREAKPOINT, cachedGrid(app));
        ActivityController<PromotionActivity> screen = open(intent);
        GridPagerAdapter pages = adapterOf(screen.get());
        ViewPager pager = pagerOf(screen.get());

        // Back and forth: the first page's ids are in the set once.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        idle();
        // Clears earlier requests so that awaitRequest returns this flush.
        server.clearRequests();
        screen.pause();
        List<?> firstFlush = (List<?>) awaitRequest(server, "promo_present").json().get("trackingList");
        // Equal sizes of the list and of its set mean that no id appears twice.
        assertEquals(new HashSet<Object>(firstFlush).size(), firstFlush.size());
        // One featured id plus both pages; for example, pages of six products each would give 1 +
        // 6 + 6 = 13 ids.
        assertEquals(1 + appsOf(pages, 0).size() + appsOf(pages, 1).size(), firstFlush.size());

        // After the flush only the page seen again is reported.
        server.clearRequests();
        // The screen resumes on page 0, whose ids were already flushed.
        screen.resume();
        idle();
        pager.setCurrentItem(1);
        idle();
        screen.pause();
        Set<String> secondPage = new HashSet<String>();
        for (GridProduct seen : appsOf(pages, 1)) {
            secondPage.add(seen.target.tracking);
        }
        // The second flush must hold page 1's ids alone: neither the featured id nor page 0, on
        // which the screen resumed, may reappear.
        assertEquals(secondPage,
                new HashSet<Object>((List<?>) awaitRequest(server, "promo_present").json().get("trackingList")));
        screen.get().finish();
        screen.stop().destroy();
    }

    @Test
    public void productsAreCutIntoPagesInOrderWithTheLastPagePartlyFilled() throws Exception {
        // The activity is only built, not set up; it serves as the Context for the adapter's
        // views.
        PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class).get();
        List<GridProduct> products = new ArrayList<GridProduct>();
        // Seven products named P0 to P6, with every other field null.
        for (int i = 0; i < 7; i++) {
            products.add(new GridProduct("com.example.p" + i,
                    new PromotionString(new JSONObject("{\"text\":\"P" + i + "\",\"color\":\"#000000\"}")),
                    null, null, null));
        }

        // Three products per page: seven products give three pages, holding indexes 0–2, 3–5 and
        // 6.
        GridPagerAdapter pages = new GridPagerAdapter(activity, null, products, 3);

        assertEquals(3, pages.getCount());
        assertEquals(products.subList(0, 3), appsOf(pages, 0));
        assertEquals(products.subList(3, 6), appsOf(pages, 1));
        assertEquals(products.subList(6, 7), appsOf(pages, 2));
        // The partly filled last page has a child view only for its single product, with no empty
        // slots.
        assertEquals(1, ((ViewGroup) pages.pages.get(2)).getChildCount());
    }

    @Test
    public void aPageLaidOutAgainAtTheSameSizePlacesTheChildAddedSince() {
        PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class).get();
        ViewGroup page = new AppGridPage(activity);
        page.addView(new View(activity));
        int width = View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        // The first pass measures and lays out the page at exactly 720 by 1000 with a single
        // child.
        page.measure(width, height);
        page.layout(0, 0, 720, 1000);

        View added = new View(activity);
        page.addView(added);
        // Same exact specs and the same bounds as before, so only the added child has changed.
        page.measure(width, height);
        page.layout(0, 0, 720, 1000);

        // A size of zero would mean the added child was never placed.
        assertTrue(added.getWidth() > 0);
        assertTrue(added.getHeight() > 0);
    }

    /**
     * The "grid" breakpoint once it is in the breakpoint cache. Initialising loads it; the files of
     * an earlier test are gone while the SDK stays initialised, so then it is loaded again.
     */
    private static Breakpoint cachedGrid(Application app) throws InterruptedException {
        // The breakpoint's cache file is named after the breakpoint.
        File cached = new File(PromotionLoader.getBreakpointDirectory(app), "grid");
        long deadline = System.currentTimeMillis() + 60000;
        // A load is requested only when the file is absent; otherwise the existing file is used.
        if (!cached.exists()) {
            XplodeCore.getPromotionManager().loadBreakpoints(app, Collections.singletonMap("grid", 1));
        }
        // The load runs elsewhere, so this polls for the file while still running main-looper
        // tasks.
        while (!cached.exists() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(50);
        }
        // Reads the breakpoint back from the cache file that now exists.
        Breakpoint grid = PromotionLoader.loadBreakpoint(app, "grid");
        assertNotNull("the grid breakpoint was not cached", grid);
        return grid;
    }

    /**
     * Shows the "grid" breakpoint from a resumed host activity and starts the promotion screen
     * with the intent the SDK sent, up to its first layout.
     */
    private static ActivityController<PromotionActivity> showGrid(Application app) throws Exception {
        // Something that opens market links, so that a product's target can be opened.
        ComponentName store = new ComponentName(app.getPackageName(), "StoreActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);

        // Makes sure the breakpoint is cached before showPromotion is called.
        cachedGrid(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host is set up (created, started and resumed) and reported to the SDK as resumed
        // before the promotion is requested.
        Xplode.onResume(host);
        Xplode.showPromotion(host, "grid");
        Intent shown = null;
        long deadline = System.currentTimeMillis() + 60000;
        // Polls the host's started activities until the SDK has launched its screen.
        while (shown == null && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(50);
            shown = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull("the grid was not shown", shown);
        assertEquals(PromotionActivity.class.getName(), shown.getComponent().getClassName());
        // Starts the screen with exactly the intent the SDK sent, extras included.
        return open(shown);
    }

    /** Starts the promotion screen with the intent, up to its first layout. */
    private static ActivityController<PromotionActivity> open(Intent intent) throws InterruptedException {
        // setup() creates, starts and resumes the activity; the pager's adapter can be set later,
        // so the loop below waits for it.
        ActivityController<PromotionActivity> screen = Robolectric.buildActivity(PromotionActivity.class, intent).setup();
        long deadline = System.currentTimeMillis() + 60000;
        while (adapterOf(screen.get()) == null && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(20);
        }
        assertNotNull("the grid has no pages", adapterOf(screen.get()));
        return screen;
    }

    /** Drags the pager from 90 % to 10 % of its width and lets go. */
    private static void swipeLeft(ViewPager pager) {
        // All events share one down time; ten moves go 20 ms apart, then the up arrives at 220 ms.
        long start = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // For a 720-pixel-wide pager the drag goes from 648 to 72, that is 57.6 pixels per move.
        float from = pager.getWidth() * 0.9f;
        float to = pager.getWidth() * 0.1f;
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 20, MotionEvent.ACTION_MOVE,
                    from + (to - from) * step / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 220, MotionEvent.ACTION_UP, to, y, 0));
        idle();
    }

    private static ViewPager pagerOf(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search in child order; returns the first ViewPager found, or null.
     */
    private static ViewPager find(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static GridPagerAdapter adapterOf(Activity activity) {
        ViewPager pager = pagerOf(activity);
        // Null while the pager is missing or has no adapter, which is what open polls on.
        return pager == null ? null : (GridPagerAdapter) pager.getAdapter();
    }

    @SuppressWarnings("unchecked")
    private static List<GridProduct> appsOf(GridPagerAdapter pages, int page) {
        // The page view is cast to AppGridPage and its list is cast, unchecked, to GridProduct.
        return (List<GridProduct>) ((AppGridPage) pages.pages.get(page)).getApplications();
    }

    /** The colour in the middle of the product's icon as drawn now. */
    private static int centreOf(GridProduct product) {
        // Draws the icon at 16 by 16 and samples the pixel at (8, 8), its centre.
        Bitmap canvas = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        product.icon.setBounds(0, 0, 16, 16);
        product.icon.draw(new Canvas(canvas));
        return canvas.getPixel(8, 8);
    }

    private static void waitFor(GridProduct product, int colour) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        // Polls until the icon's centre has the given colour, then asserts it, so a timeout fails
        // with a message.
        while (centreOf(product) != colour && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("the icon did not load", colour, centreOf(product));
    }

    private static Request awaitRequest(StandInServer server, String endpoint) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        // Returns the first request for the endpoint recorded since the last clearRequests.
        while (server.requests(endpoint).isEmpty() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("no " + endpoint + " request", !server.requests(endpoint).isEmpty());
        return server.requests(endpoint).get(0);
    }

    private static void idle() {
        // Runs every task posted to the paused main looper that is due now; it does not move the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Points the SDK at the stand-in server through its preferences and initialises it. The SDK
     * keeps one instance per process, so a later call finds it initialised already.
     */
    private static Application initialiseAgainstStandIn() throws Exception {
        AndroidHttp.install();
        // Port 0 lets the server pick a free port; a server left running by an earlier test is
        // reused.
        if (StandInServer.current() == null) {
            StandInServer.start(0);
        }
        String base = StandInServer.current().baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Grants every permission the manifest requests.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        SdkPreferences.get(app).edit()
                .putString("core_url", base + "/rest/v2/core")
                .putString("analytics_url", base + "/rest/v2/analytics")
                .commit();
        Xplode.initialize(app, StandInServer.DEFAULT_HANDLE, StandInServer.DEFAULT_SECRET);
        long deadline = System.currentTimeMillis() + 60000;
        // Polls until the SDK reports that it is initialised.
        while (!Xplode.isInitialized() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("the SDK did not initialise against the stand-in server", Xplode.isInitialized());
        return app;
    }
}
