package com.quaderia.sdk.internal.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.quaderia.sdk.dependencies.v4.view.PagerAdapter;
import com.quaderia.sdk.dependencies.v4.view.ViewPager;

/**
 * A row of dots, one per page of a ViewPager, with a filled dot on the current page that follows
 * the scroll. setViewPager makes the indicator the pager's page-change listener; a listener of
 * the caller's own goes through setOnPageChangeListener and is called after the indicator.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private boolean centered;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float pageOffset;
    private int scrollState;

    public CirclePageIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;

        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(Color.TRANSPARENT);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.argb(255, 221, 221, 221));
        strokePaint.setStrokeWidth(density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    /**
     * Colour of the dots of the pages that are not current.
     */
    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    /**
     * Colour of the dot of the current page.
     */
    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * Width of the ring around each dot; 0 draws no ring.
     */
    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    /**
     * Whether the row is centred in the view rather than starting at the left padding.
     */
    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager == viewPager) {
            return;
        }
        if (pager != null) {
            pager.setOnPageChangeListener(null);
        }
        pager = viewPager;
        pager.setOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        pageOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int pageCount() {
        if (pager == null) {
            return 0;
        }
        PagerAdapter adapter = pager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = pageCount();
        if (count == 0) {
            return;
        }
        if (currentPage >= count) {
            currentPage = count - 1;
        }

        // Dot centres are three radii apart.
        float spacing = radius * 3;
        float left = getPaddingLeft() + radius;
        if (centered) {
            float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            left += (contentWidth - (count * spacing - radius)) / 2f;
        }
        float y = getPaddingTop() + radius;

        float pageRadius = strokePaint.getStrokeWidth() > 0 ? radius - strokePaint.getStrokeWidth() / 2f : radius;
        for (int i = 0; i < count; i++) {
            float x = left + i * spacing;
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(x, y, pageRadius, pagePaint);
            }
            if (strokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(x, y, radius, strokePaint);
            }
        }

        // The current dot slides towards the next page as the pager scrolls.
        float x = left + (currentPage + pageOffset) * spacing;
        canvas.drawCircle(x, y, radius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(sizeFor(widthMeasureSpec, desiredWidth()), sizeFor(heightMeasureSpec, desiredHeight()));
    }

    private int desiredWidth() {
        int count = pageCount();
        return (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1);
    }

    private int desiredHeight() {
        return (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
    }

    private static int sizeFor(int measureSpec, int desired) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(desired, size);
        }
        return desired;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();

        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager scrolls, the scroll callbacks move the dot; only a jump needs a redraw.
        if (scrollState == 0) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }

        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;

        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
