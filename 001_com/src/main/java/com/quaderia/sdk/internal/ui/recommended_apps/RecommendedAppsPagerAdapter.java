/*
 * Pages through a copy of a recommended apps promotion's apps, plus one trailing page while
 * hasMore is true. Pages inside the list bind an app. The trailing page shows a loading state and
 * starts a background request for the promotion's next page, after posting a load start event.
 * Tapping a page's content moves the pager to it. getPageWidth sizes pages to 285 dp of the screen
 * width, and markVisible uses that ratio to flag on-screen apps as read and seen.
 */
package com.quaderia.sdk.internal.ui.recommended_apps;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.quaderia.sdk.dependencies.v4.view.PagerAdapter;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.network.requests.LoadPromotionRequest;
import com.quaderia.sdk.internal.promo.LoadRequestTask;
import com.quaderia.sdk.internal.promo.PromotionManager;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.utils.ApiConfig;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;
import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppView;
import com.quaderia.sdk.internal.views.recommended_apps.RecommendedAppsViewPager;
import com.quaderia.sdk.promotion.PromotionActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for recommended apps; the last page loads the next page of apps.
 */
public final class RecommendedAppsPagerAdapter extends PagerAdapter {
	/**
	 * Positions 0 to size - 1 map to these apps, and position size is the loading page.
	 */
	final List			apps;
	final RecommendedAppsViewPager pager;
	RecommendedAppsPromotion promotion;
	boolean				hasMore			= true;
	RecommendedAppView loadingView;

	final long startTime;

	final PromotionActivity activity;
	private final Breakpoint breakpoint;

	public RecommendedAppsPagerAdapter(PromotionActivity activity, RecommendedAppsPromotion promotion, RecommendedAppsViewPager pager, long startTime) {
		this.activity = activity;
		this.pager = pager;
		// A new list holding the promotion's apps, so the adapter's list is separate from
		// promotion.recommendedApps itself.
		this.apps = new ArrayList();
		this.promotion = promotion;
		this.apps.addAll(promotion.recommendedApps);
		this.startTime = startTime;
		this.breakpoint = activity.getBreakpoint();
	}

	@Override
	public final int getCount() {
		// With 10 apps and hasMore true this gives 11, and index 10 is the loading page.
		return apps.size() + (hasMore ? 1 : 0);
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		RecommendedAppView view = new RecommendedAppView(this.activity);
		container.addView(view);

		// Only the trailing page, one past the last app, starts the next page load.
		if (position == apps.size()) {
			XplodeCore.getInstance();

			final PromotionManager promotions = XplodeCore.getPromotionManager();
			final String breakpointName = this.breakpoint.name;
			// Asks for the page after the promotion's current one, passing the promotion's cursor
			// along.
			final int page = promotion.currentPage + 1;
			final String cursor = promotion.cursor;

			String url = ApiConfig.getInstance().coreUrl + "/load_promotion?breakpoint=" + breakpointName + "&page=" + page + "&cursor=" + cursor;
			url += "&type=!interstitial";

			LoadPromotionRequest loader = new LoadPromotionRequest(url, page, activity, breakpointName);

			EventBus.getInstance().post(new PromotionEvents.PromotionLoadStartEvent(loader.breakpoint));
			// The task sees the activity only through a weak reference, so a pending load does not
			// keep it reachable.
			WeakReference appActivity = new WeakReference(this.activity);

			TaskExecutor.getInstance().runInBackground(new LoadRequestTask(promotions, appActivity, loader));
			this.loadingView = view;
			this.loadingView.setupLoading(activity);
		} else {
			RecommendedAppsPromotion.RecommendedApp app = (RecommendedAppsPromotion.RecommendedApp) this.apps.get(position);
			this.activity.getBreakpoint();
			view.bind(this.activity, app, position);
		}

		// The position travels in the tag, and the click handler reads it back to scroll the pager
		// to the tapped page.
		view.content.setTag(Integer.valueOf(position));
		view.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				int position = ((Integer) v.getTag()).intValue();
				RecommendedAppsPagerAdapter.this.pager.setCurrentItem(position);
			}
		});
		return view;
	}

	@Override
	public final void destroyItem(ViewGroup container, Object view) {
		container.removeView((View) view);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity is the match and
		// destroyItem can remove the key as a view.
		return view == object;
	}

	@Override
	public final float getPageWidth() {
		DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();

		// Converts pixels to dp: 1080 px at 480 dpi is 1080 / 3 = 360 dp, giving 285 / 360 ≈ 0.79
		// of the pager per page.
		float density = metrics.densityDpi / 160.0f;
		float width = metrics.widthPixels / density;

		return 285.0f / width;
	}

	public final void markVisible(int position) {
		// 1 / 0.79 truncates to 1, so one app is marked; below 285 dp of screen width the ratio
		// exceeds 1 and none are. The loop stops at the last app and never reaches the loading
		// page.
		int count = (int) (1.0f / getPageWidth());
		for (int i = position; (i < position + count) && (i < apps.size()); i++) {
			RecommendedAppsPromotion.RecommendedApp app = (RecommendedAppsPromotion.RecommendedApp) apps.get(i);
			app.read = true;
			app.seen = true;
		}
	}
}
