package com.quaderia.sdk.dependencies.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.quaderia.sdk.dependencies.v4.widget.EdgeEffectCompat;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Horizontal pager. Page n lies n page widths to the right of page 0, and the pager's horizontal
 * scroll position chooses what is shown. Pages near the current one (and any on screen) are kept
 * as children; the others are handed back to the adapter. The user swipes between pages; a
 * release settles on the nearest page, or on the next one in the direction of a fling.
 * All animated scrolling runs through mScroller, read afresh each time, so a subclass may replace
 * it.
 */
public class ViewPager extends ViewGroup {

    /**
     * Layout params of a page. Pages are always measured to one page width and the pager's
     * height.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }
    }

    /**
     * Page-change callbacks.
     */
    public interface OnPageChangeListener {
        /**
         * The scroll position changed: position is the leftmost page on screen, and the offsets
         * tell how far it has moved off to the left.
         */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * A new page became the current one.
         */
        void onPageSelected(int position);

        /**
         * The scroll state changed: 0 idle, 1 dragged by the user, 2 settling on a page.
         */
        void onPageScrollStateChanged(int state);
    }

    /**
     * Page-change listener with empty callbacks, to override only the ones needed.
     */
    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int SCROLL_STATE_SETTLING = 2;

    private static final int MAX_SETTLE_DURATION = 600; // ms
    private static final int MIN_FLING_VELOCITY = 400; // dp per second

    /**
     * A live page: the adapter's key object and its position.
     */
    private static final class ItemInfo {
        Object object;
        int position;
    }

    private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
    private PagerAdapter mAdapter;
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    private Scroller mScroller;
    private OnPageChangeListener mOnPageChangeListener;
    private int mScrollState = SCROLL_STATE_IDLE;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    private EdgeEffectCompat mLeftEdge;
    private EdgeEffectCompat mRightEdge;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private boolean mIsBeingDragged;
    private float mLastMotionX;
    private float mInitialMotionX;
    private float mInitialMotionY;

    public ViewPager(Context context) {
        super(context);
        initViewPager();
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewPager();
    }

    private void initViewPager() {
        // draw() paints the edge glows.
        setWillNotDraw(false);
        Context context = getContext();
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY * context.getResources().getDisplayMetrics().density);
        mLeftEdge = new EdgeEffectCompat(context);
        mRightEdge = new EdgeEffectCompat(context);
    }

    /**
     * Replaces the adapter. The old adapter's pages are destroyed and the pager goes back to page
     * 0.
     */
    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.observable.unregisterObserver(mObserver);
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.object);
            }
            mItems.clear();
            mScroller.abortAnimation();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.observable.registerObserver(mObserver);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    /**
     * Moves to the page, scrolling smoothly once the pager has been laid out.
     */
    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, getWidth() > 0, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false);
    }

    /**
     * How many pages on each side of the current one are kept; at least 1.
     */
    public void setOffscreenPageLimit(int limit) {
        if (limit < 1) {
            limit = 1;
        }
        if (limit != mOffscreenPageLimit) {
            mOffscreenPageLimit = limit;
            populate();
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * Width of one page in pixels, from the measured width and the adapter's page-width fraction.
     */
    private int pageWidth() {
        int clientWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        float fraction = mAdapter != null ? mAdapter.getPageWidth() : 1.0f;
        return (int) (clientWidth * fraction);
    }

    private int maxScrollX() {
        return mAdapter == null ? 0 : Math.max(0, (mAdapter.getCount() - 1) * pageWidth());
    }

    /**
     * Makes item (clamped to the pages) the current page. With always set, the scroll position
     * settles on it even when it already was the current page, as after a drag.
     */
    private void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        int count = mAdapter.getCount();
        if (item < 0) {
            item = 0;
        } else if (item >= count) {
            item = count - 1;
        }
        if (!always && item == mCurItem && !mItems.isEmpty()) {
            return;
        }
        boolean changed = item != mCurItem;
        mCurItem = item;
        if (changed && mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(item);
        }
        int destX = item * pageWidth();
        if (smoothScroll && pageWidth() > 0) {
            smoothScrollTo(destX);
        } else {
            mScroller.abortAnimation();
            scrollToAndReport(destX);
            setScrollState(SCROLL_STATE_IDLE);
        }
        populate();
    }

    private void smoothScrollTo(int x) {
        int sx = getScrollX();
        int dx = x - sx;
        if (dx == 0) {
            completeScroll();
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        // 100 ms plus 100 ms per page of distance.
        int duration = (int) ((1.0f + Math.abs(dx) / (float) pageWidth()) * 100);
        mScroller.startScroll(sx, 0, dx, 0, Math.min(duration, MAX_SETTLE_DURATION));
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
            scrollToAndReport(mScroller.getCurrX());
            populate();
            postInvalidateOnAnimation();
        } else if (mScrollState == SCROLL_STATE_SETTLING) {
            completeScroll();
        }
    }

    private void completeScroll() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            scrollToAndReport(mScroller.getFinalX());
        }
        setScrollState(SCROLL_STATE_IDLE);
        populate();
    }

    private void scrollToAndReport(int x) {
        if (x != getScrollX()) {
            scrollTo(x, 0);
        }
        int width = pageWidth();
        if (mOnPageChangeListener != null && width > 0) {
            int position = x / width;
            int offsetPixels = x - position * width;
            mOnPageChangeListener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
        }
    }

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Creates the pages from limit before the current page to limit after it, and destroys the
     * others. While the pages move, the range also spans every page on screen.
     */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        int width = pageWidth();
        int firstShown = mCurItem;
        int lastShown = mCurItem;
        if (width > 0 && mScrollState != SCROLL_STATE_IDLE) {
            firstShown = Math.min(firstShown, getScrollX() / width);
            lastShown = Math.max(lastShown, (getScrollX() + getMeasuredWidth() - 1) / width);
        }
        int first = Math.max(0, firstShown - mOffscreenPageLimit);
        int last = Math.min(count - 1, lastShown + mOffscreenPageLimit);

        for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position < first || ii.position > last) {
                it.remove();
                mAdapter.destroyItem(this, ii.object);
            }
        }
        for (int position = first; position <= last; position++) {
            if (infoForPosition(position) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = position;
                ii.object = mAdapter.instantiateItem(this, position);
                mItems.add(ii);
            }
        }
    }

    private void dataSetChanged() {
        int count = mAdapter.getCount();
        for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position >= count) {
                it.remove();
                mAdapter.destroyItem(this, ii.object);
            }
        }
        int current = Math.max(0, Math.min(mCurItem, count - 1));
        if (current != mCurItem) {
            setCurrentItemInternal(current, false, true);
        } else {
            populate();
        }
        requestLayout();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        populate();
        int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, pageWidth()), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidth();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = infoForChild(child);
            if (child.getVisibility() == GONE || ii == null) {
                continue;
            }
            int left = getPaddingLeft() + ii.position * width;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /**
     * After a resize, or a move made before the first layout, puts the current page in view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && !mIsBeingDragged) {
            mScroller.abortAnimation();
            scrollToAndReport(mCurItem * pageWidth());
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endDrag();
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mLastMotionX = mInitialMotionX = ev.getX();
            mInitialMotionY = ev.getY();
            // A touch on a page that is still settling catches it.
            if (mScrollState == SCROLL_STATE_SETTLING
                    && Math.abs(mScroller.getFinalX() - mScroller.getCurrX()) > mTouchSlop) {
                mScroller.abortAnimation();
                startDrag(ev.getX());
            }
        } else if (action == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
            checkStartDrag(ev);
        }
        trackVelocity(ev);
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mLastMotionX = mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkStartDrag(ev);
                }
                if (mIsBeingDragged) {
                    performDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    int width = pageWidth();
                    int shown = width > 0 ? getScrollX() / width : mCurItem;
                    float offset = width > 0 ? (getScrollX() - shown * width) / (float) width : 0;
                    int target;
                    if (Math.abs(velocity) > mMinFlingVelocity
                            && Math.abs(ev.getX() - mInitialMotionX) > mTouchSlop) {
                        // A fling to the right shows the page on the left, and vice versa.
                        target = velocity > 0 ? shown : shown + 1;
                    } else {
                        target = offset >= 0.5f ? shown + 1 : shown;
                    }
                    endDrag();
                    setCurrentItemInternal(target, true, true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    endDrag();
                    setCurrentItemInternal(mCurItem, true, true);
                }
                break;
        }
        return true;
    }

    private void checkStartDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mInitialMotionX);
        float dy = Math.abs(ev.getY() - mInitialMotionY);
        if (dx > mTouchSlop && dx > dy) {
            startDrag(ev.getX());
        }
    }

    private void startDrag(float x) {
        mIsBeingDragged = true;
        mLastMotionX = x;
        setScrollState(SCROLL_STATE_DRAGGING);
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void performDrag(float x) {
        float scrollX = getScrollX() + (mLastMotionX - x);
        mLastMotionX = x;
        int maxX = maxScrollX();
        int width = getWidth();
        boolean pulled = false;
        if (scrollX < 0) {
            pulled = width > 0 && mLeftEdge.onPull(-scrollX / width);
            scrollX = 0;
        } else if (scrollX > maxX) {
            pulled = width > 0 && mRightEdge.onPull((scrollX - maxX) / width);
            scrollX = maxX;
        }
        // Keeps the fraction lost to the int scroll position for the next move.
        mLastMotionX += scrollX - (int) scrollX;
        scrollToAndReport((int) scrollX);
        populate();
        if (pulled) {
            postInvalidateOnAnimation();
        }
    }

    private void endDrag() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        if (mLeftEdge.onRelease() | mRightEdge.onRelease()) {
            postInvalidateOnAnimation();
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * Draws the over-pull glows on the left and right edges of the visible area.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        boolean more = false;
        if (!mLeftEdge.isFinished()) {
            int restore = canvas.save();
            // Turned a quarter left, the effect's top edge runs down the left side of the view.
            canvas.rotate(270);
            canvas.translate(-(getPaddingTop() + height), getScrollX());
            mLeftEdge.setSize(height, width);
            more |= mLeftEdge.draw(canvas);
            canvas.restoreToCount(restore);
        }
        if (!mRightEdge.isFinished()) {
            int restore = canvas.save();
            // Turned a quarter right, the effect's top edge runs down the right side of the view.
            canvas.rotate(90);
            canvas.translate(getPaddingTop(), -(getScrollX() + width));
            mRightEdge.setSize(height, width);
            more |= mRightEdge.draw(canvas);
            canvas.restoreToCount(restore);
        }
        if (more) {
            postInvalidateOnAnimation();
        }
    }
}
