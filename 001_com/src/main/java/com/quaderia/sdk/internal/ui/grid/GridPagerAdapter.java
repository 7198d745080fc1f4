package com.quaderia.sdk.internal.ui.grid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.quaderia.sdk.dependencies.v4.view.PagerAdapter;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.views.grid.AppGridPage;
import com.quaderia.sdk.internal.views.grid.TickView;
import com.quaderia.sdk.promotion.PromotionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of the grid promotion. The products are cut into pages of itemsPerPage, in
 * order; each page is a grid of TickViews built once, up front, so that a page's products can be
 * read before the pager has shown it. A tap on a product resolves its target with the product's
 * position in the whole list.
 */
public final class GridPagerAdapter extends PagerAdapter {
    /**
     * The page grids (views.grid.AppGridPage), in page order. Each grid's applications list holds
     * the products (GridProduct) it shows.
     */
    public final List pages = new ArrayList();

    public GridPagerAdapter(final PromotionActivity activity, Breakpoint breakpoint, List apps, int itemsPerPage) {
        // A grid too small for one cell still shows one product per page.
        int perPage = Math.max(1, itemsPerPage);
        AppGridPage page = null;
        for (int i = 0; i < apps.size(); i++) {
            if (i % perPage == 0) {
                page = new AppGridPage(activity);
                pages.add(page);
            }
            final GridProduct app = (GridProduct) apps.get(i);
            final int position = i;
            TickView item = new TickView(activity, app.title.text, app.title.color, app.icon);
            item.setTick(isInstalled(activity, app.packageName));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.resolveAppClick(app.target, position);
                }
            });
            page.addView(item);
            page.applications.add(app);
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public final int getCount() {
        return pages.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View page = (View) pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public final void destroyItem(ViewGroup container, Object page) {
        container.removeView((View) page);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
