/*
 * Loads, caches and presents promotions attached to named breakpoints, and drives the promotion
 * docks shown inside activities. loadBreakpoints sends a MultiPromotionRequest in the background.
 * When the event bus reports a loaded breakpoint, onPromotionLoaded caches it as gzipped JSON,
 * preloads its images and video, and then, by its load reason, presents it, sets up a dock or
 * updates one. presentPromotion applies sampling and global checks before starting
 * PromotionActivity on the UI thread, and may then queue reloads. pendingRequests is the shared
 * state: requests and media downloads are stored by key when queued and dropped by the bus
 * handlers when they succeed or fail.
 */
package com.quaderia.sdk.internal.promo;

import android.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quaderia.sdk.PromotionPresentFailedReason;
import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.quaderia.sdk.dependencies.universalimageloader.core.ImageSource;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.NonViewAware;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ViewScaleType;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.SdkPreferences;
import com.quaderia.sdk.internal.XplodeCore;
import com.quaderia.sdk.internal.analytics.Analytics;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.network.RequestQueue;
import com.quaderia.sdk.internal.network.requests.MultiPromotionRequest;
import com.quaderia.sdk.internal.network.requests.PromotionClickRequest;
import com.quaderia.sdk.internal.network.requests.PromotionPresentRequest;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.GridPromotion;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.promo.model.MediaPromotion;
import com.quaderia.sdk.internal.promo.model.Promotion;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.promo.model.properties.PromotionVideo;
import com.quaderia.sdk.internal.ui.PromotionViews;
import com.quaderia.sdk.internal.ui.dock.DockLayoutListener;
import com.quaderia.sdk.internal.ui.dock.PromotionDock;
import com.quaderia.sdk.internal.ui.dock.PromotionDockManager;
import com.quaderia.sdk.internal.utils.ApiConfig;
import com.quaderia.sdk.internal.utils.HashUtils;
import com.quaderia.sdk.internal.utils.ImageLoaderProvider;
import com.quaderia.sdk.internal.utils.Sampler;
import com.quaderia.sdk.internal.utils.StorageDirs;
import com.quaderia.sdk.internal.utils.UiUtils;
import com.quaderia.sdk.internal.utils.tasks.EnqueueMediaDownloadTask;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;
import com.quaderia.sdk.internal.views.ChevronDrawable;
import com.quaderia.sdk.internal.views.ImmersiveView;
import com.quaderia.sdk.promotion.PromotionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for providing the Promotion to be displayed.
 * 
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public final class PromotionManager {

	/**
	 * Holds outstanding work, keyed by request cache key or, for media downloads, by media URL,
	 * with the request as the value. Background tasks, bus handlers and LoadRequestTask all write
	 * to it, so it is a concurrent map. containsRequest and enqueueVideoDownload read it so that
	 * the same load is not queued twice.
	 */
	protected Map pendingRequests = new ConcurrentHashMap();

	public PromotionManager() {
		// Registers this instance with EventBus; the annotated on... handlers below are what clear
		// pendingRequests.
		EventBus.getInstance().register(this);
	}

	/**
	 * Accepts any string made only of ASCII letters, digits, underscore, hyphen and colon; the
	 * first class is a subset of the second, so character order does not matter. For example
	 * "level_1:end" and "_default" pass, "a b" and "é" fail, the empty string passes and null
	 * fails.
	 */
	public static boolean isValidBreakpointName(String name) {
		return name != null && name.matches("^[a-zA-Z0-9]*[_\\-a-zA-Z0-9\\:]*$");
	}

	/**
	 * Looks the name up through PromotionLoader and marks any result as fromCache; that flag is
	 * carried into the present and click reports and into setupDock's badge decision. Returns null
	 * when loadBreakpoint finds nothing.
	 */
	public static Breakpoint findBreakpoint(final Activity activity, 
			String name) {
		PromotionLoader.getInstance();
		Breakpoint breakpoint = PromotionLoader.loadBreakpoint(activity, name);
		if (breakpoint != null) {
			breakpoint.fromCache = true;
			return breakpoint;
		}
		return null;
	}
	
	/**
	 * Returns true as soon as the breakpoint has a promotion, even though sampling, an open
	 * promotion or paused activities can still stop presentPromotion from showing it. Otherwise it
	 * logs a no_promotion analytics event with the settings' tracking value, if there is one, and
	 * returns false.
	 */
	public final boolean presentIfAvailable(final Activity activity, 
			final String breakpointName, Breakpoint breakpoint) {
		if (breakpoint != null && breakpoint.promotion != null) {
			presentPromotion(activity, breakpoint, false);
			return true;
		}
		String tracking = (breakpoint != null && breakpoint.settings != null ? 
				breakpoint.settings.tracking : null);
		logNoPromotion(breakpointName, tracking, "no_promotion");
		Logger.info("No promotion defined for breakpoint[" + breakpointName + "].");
		return false;
	}

	/**
	 * Runs on the calling thread until it posts the launch to the UI thread, and needs a non-null
	 * breakpoint. An early return for sampling, an open promotion or paused activities also skips
	 * the reload at the end. A veto by the client listener does not skip it, because the reload is
	 * queued right after the post, without waiting for the UI runnable.
	 */
	public final void presentPromotion(final Activity activity, final Breakpoint breakpoint, 
			final boolean ignoreSampling) {
		final BreakpointSettings settings = breakpoint.settings;
		// Without settings the promotion is not sampled out.
		float samplingRate = settings != null ? settings.frequency : 1;
		new Sampler();
		if (shouldSkip(samplingRate, ignoreSampling)) {
			return;
		}
		if (XplodeCore.getInstance().promotionIsOpen) {
			Logger.debug("Ignoring presentation of promotion " + breakpoint.name + 
					" - another promotion is displayed.");
			EventBus.getInstance().post(new PromotionEvents.PromotionPresentFailedEvent(breakpoint.name, 
					PromotionPresentFailedReason.ALREADY_VISIBLE));
			return;
		}
		if (XplodeCore.getInstance().areAllActivitiesPaused()) {
			Logger.debug("Ignoring presentation of promotion " + breakpoint.name +
					" - all activities have been paused.");
			EventBus.getInstance().post(new PromotionEvents.PromotionPresentFailedEvent(breakpoint.name, 
					PromotionPresentFailedReason.ALL_ACTIVITIES_PAUSED));
			return;
		}
		TaskExecutor.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				XplodeCore.getInstance();
				// The app's listener can veto the presentation. A veto is logged as client_reject
				// and nothing is launched.
				if (!XplodeCore.getListenerDispatcher().onPromotionPresent(breakpoint.name)) {
					Logger.verbose("Promotion for breakpoint ["
							+ breakpoint.name
							+ "] canceled.");
					logNoPromotion(breakpoint.name, settings != null ? settings.tracking : null, "client_reject");
					return;
				}
				Logger.verbose("Showing promotion ["
						+ breakpoint.name + "]...");
				Intent intent = new Intent(activity, PromotionActivity.class);
				XplodeCore.getInstance();
				PromotionDockManager dockManager = XplodeCore.getDockManager();
				// A dock of this breakpoint is currently shown in the activity.
				PromotionDock currentDock = 
						(PromotionDock) dockManager.docks
								.get(HashUtils.getActivityKey(activity));
				// When the activity's dock shows this same breakpoint, the extras pass along the
				// dock's position and a present time. That time is the value stored in lastShown
				// under the activity key, or the current time when none is stored.
				boolean hasPauseState = currentDock != null && currentDock.breakpoint != null
						&& currentDock.breakpoint.name.equals(breakpoint.name);
				if (hasPauseState) {
					XplodeCore.getInstance();
					PromotionDock activityDock = 
							XplodeCore.getDockManager().getDock(activity);
					XplodeCore.getInstance();
					Map presentTimes = XplodeCore.getDockManager().lastShown;
					intent.putExtra("p_present", presentTimes
							.containsKey(HashUtils.getActivityKey(activity)) ? ((Long) presentTimes
							.get(HashUtils.getActivityKey(activity))).longValue() : System
							.currentTimeMillis());
					intent.putExtra("has_p", true);
					intent.putExtra("p_top", activityDock.atTop);
				}
				// The activity key and the whole breakpoint travel as extras; putExtra accepts an
				// object such as Breakpoint only if it is Parcelable or Serializable.
				intent.putExtra("c_activity", HashUtils.getActivityKey(activity));
				intent.putExtra("p", breakpoint);

				// SINGLE_TOP reuses a PromotionActivity that is already on top, delivering the
				// intent to it instead of stacking a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				EventBus.getInstance().post(new PromotionEvents.PromotionOpenStartEvent(breakpoint.name));
				// The video download is queued before the launch. enqueueVideoDownload skips it on
				// slow networks and when the file is already cached or pending.
				enqueueVideoDownload(activity, breakpoint.name, breakpoint.promotion);
				activity.startActivity(intent);
				// Passing 0, 0 right after startActivity turns off the opening animation.
				activity.overridePendingTransition(0, 0);
			}
		});
		// Request a reload of this breakpoint together with the matching cached ones.
		Map breakpoints = new HashMap();
		if (settings != null && settings.checkForContentHashMatchOnPresent) {
			// Pulls in cached breakpoints whose settings share the same hash value. The match
			// ignores case.
			breakpoints = collectCachedBreakpoints(activity, settings.hash);
		}
		// This breakpoint is reloaded if any cached ones were collected, if settings are missing,
		// or if settings.reloadOnPresent is set.
		if (breakpoints.size() > 0 || settings == null || settings.reloadOnPresent) {
			// The value is a load reason: 4 (dock update) when sampling was ignored, otherwise 1,
			// which onPromotionLoaded only caches and preloads. Example: two matching cached
			// entries A and B give {A:1, B:1, name:1}, all sent in one batch.
			breakpoints.put(breakpoint.name, ignoreSampling ? 4 : 1);
			loadBreakpoints(activity, breakpoints);
		}
	}

	/**
	 * Sampling always applies here. Setup runs later and quietly does nothing if the activity was
	 * collected, the activity has no dock, or the promotion's isDockable() is false.
	 */
	final void setupDock(final Breakpoint breakpoint, final Activity activity) {
		float samplingRate = breakpoint.settings != null ? breakpoint.settings.frequency : 1;
		new Sampler();
		if (shouldSkip(samplingRate, false)) {
			return;
		}
		
		// Ensure that instances of old activities that are
		// still active don't get referenced.
		final WeakReference activityRef = new WeakReference(activity);
		
		TaskExecutor.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				Activity current;
				// The activity may have been destroyed between the post and this run. The weak
				// reference then returns null and setup is dropped.
				if ((current = (Activity) activityRef.get()) == null) {
					return;
				}
				XplodeCore.getInstance();
				PromotionDockManager dockManager = XplodeCore.getDockManager();
				PromotionDock dock = 
						dockManager.getDock(current);
				Promotion promotion = breakpoint.promotion;
				if (dock == null || !promotion.isDockable()) {
					return;
				}
				// A dock that already holds a breakpoint is left as it is here, and only the badge
				// check below still runs; replacing it goes through updateDock by way of
				// DockUpdateTask.
				if (dock.breakpoint != null) {
					Logger.debug("When updating a promotion dock use update instead of setup.");
				} else {
					// The dock gets its breakpoint and promotion even when active is already set,
					// but its views are then not rebuilt.
					dock.breakpoint = breakpoint;
					dock.setPromotion(breakpoint.promotion);
					// active guards against building and attaching the dock views a second
					// time.
					if (!dock.active) {
						assert dock.breakpoint != null;
						dock.active = true;
						Promotion dockPromotion = dock.breakpoint.promotion;
						Context appContext = current.getApplicationContext();
						// Badge colours come from the promotion only for recommended-apps
						// promotions; every other kind passes 0 for both.
						PromotionViews.Holder views = PromotionViews.build(appContext,
								dock.title, dock.textColor, dock.backgroundColor,
								dock.heightDp, true, dockPromotion instanceof RecommendedAppsPromotion, true,
								dock.atTop,
								dockPromotion instanceof RecommendedAppsPromotion
										? ((RecommendedAppsPromotion) dockPromotion).badgeBackgroundColor : 0,
								dockPromotion instanceof RecommendedAppsPromotion
										? ((RecommendedAppsPromotion) dockPromotion).badgeTextColor : 0);
						// Tablets get a rounded background, except for recommended-apps docks.
						if (UiUtils.isTablet(appContext)
								&& !(dockPromotion instanceof RecommendedAppsPromotion)) {
							dock.setRoundedBackground(views.root, dock.backgroundColor);
						}
						ChevronDrawable background = 
								(ChevronDrawable) views.arrow.getBackground();
						// The chevron points up when the dock sits at the bottom and down when it
						// sits at the top, and invalidateSelf redraws it in the new direction.
						background.pointingUp = !dock.atTop;
						background.invalidateSelf();
						if (dock.image != null) {
							// The old bitmap is cleared before dock.image is loaded into the
							// view.
							views.icon.setImageBitmap(null);
							PromotionDock.loadImage(appContext,
									views.icon, dock.image);
						}
						dock.views = views;
						dock.views.root.setOnTouchListener(dock.touchListener);
						// Fullscreen window
						if ((current.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
							// A fullscreen window turns applyOffset off; in any other window it
							// keeps the value the dock already had.
							dock.applyOffset = false;
						}
						// Stays 0 unless dock.atTop is set.
						dock.topOffset = dock.atTop ? UiUtils.getStatusBarHeight(current) : 0;
						XplodeCore.getInstance();
						Map enabledDocks = XplodeCore.getDockManager().freshShows;
						// The key joins the activity key with the dock's breakpointName, so
						// records are kept per activity and breakpoint. The show time is recorded
						// unless freshShows holds false for that key.
						String dockKey = HashUtils.getActivityKey(current) + dock.breakpointName;
						if (!enabledDocks.containsKey(dockKey) || (Boolean) enabledDocks.get(dockKey)) {
							long currentTimeMillis = System.currentTimeMillis();
							XplodeCore.getInstance();
							XplodeCore.getDockManager().lastShown.put(dockKey, currentTimeMillis);
						}
						FrameLayout content = (FrameLayout) current.getWindow().getDecorView()
								.findViewById(R.id.content);
						// An ImmersiveView carrying the same dock key is added to the content
						// frame with a freshly generated id.
						ImmersiveView dockView = new ImmersiveView(current.getApplicationContext(), current, dockKey);
						dockView.setId(UiUtils.generateId());
						content.addView(dockView);
						// If laidOut is set the dock is laid out now. Otherwise layout waits for
						// the next global layout pass of the decor view.
						if (dock.laidOut) {
							dock.showPopup(current);
							dock.refreshVisibility();
						} else {
							current.getWindow().getDecorView().getViewTreeObserver()
									.addOnGlobalLayoutListener(new DockLayoutListener(dock, current));
						}
					}
				}
				// freshShows is read again, here with the breakpoint's own name, and an absent
				// entry counts as true.
				boolean docksEnabled = dockManager.freshShows.containsKey(HashUtils.getActivityKey(current) + 
						breakpoint.name) ? ((Boolean) dockManager.freshShows.get(
						HashUtils.getActivityKey(current) + 
						breakpoint.name)).booleanValue() : true;
				if ((promotion instanceof RecommendedAppsPromotion)) {
					// For recommended-apps docks, dock.updateBadge(false) is called unless
					// breakpoint.fromCache is set and docks are enabled for this key.
					if (!breakpoint.fromCache || !docksEnabled) {
						dock.updateBadge(false);
					}
				}
			}
		});
	}

	/**
	 * Both report methods build and queue their request on a background thread, so the caller
	 * returns at once. This overload passes trackingIds through to the request.
	 */
	public final void reportPresentation(final Breakpoint breakpoint, final long presentedTime, final Set trackingIds) {
		TaskExecutor.getInstance().runInBackground(new Runnable() {
			public void run() {
				PromotionPresentRequest request = 
						new PromotionPresentRequest(breakpoint.name, breakpoint.promotion, 
								breakpoint.fromCache, presentedTime, trackingIds);
				RequestQueue.getInstance().enqueue(request);
			}
		});
	}

	/**
	 * breakpoint.promotion must be a MediaPromotion. The cast happens inside the background task,
	 * so a wrong type fails there rather than in the caller. videoPresented is forwarded to the
	 * request.
	 */
	public final void reportPresentation(final Breakpoint breakpoint, final long presentedTime, final boolean videoPresented) {
		TaskExecutor.getInstance().runInBackground(new Runnable() {
			public void run() {
				PromotionPresentRequest request = 
						new PromotionPresentRequest(breakpoint.name, (MediaPromotion) breakpoint.promotion, 
								breakpoint.fromCache, presentedTime, videoPresented);
				RequestQueue.getInstance().enqueue(request);
			}
		});
	}

	/**
	 * The clicked event is posted on the caller's thread before the click request is built in the
	 * background, so subscribers hear of the click before the network call is queued.
	 */
	public final void reportClick(final Breakpoint breakpoint, final long presentedTime, final boolean installed, final String tracking, final int position) {
		EventBus.getInstance().post(
				new PromotionEvents.PromotionClickedEvent(breakpoint.name));
		TaskExecutor.getInstance().runInBackground(new Runnable() {
			public void run() {
				PromotionClickRequest request = 
						new PromotionClickRequest(breakpoint.name, breakpoint.promotion,
								breakpoint.fromCache, presentedTime, installed, tracking, position);
				RequestQueue.getInstance().enqueue(request);
			}
		});
	}

	/**
	 * Runs in the background; breakpoints maps names to load reasons. A null map skips filtering
	 * and passes null to MultiPromotionRequest. A non-null map keeps only names that no pending
	 * MultiPromotionRequest covers, and keeps none while an entry under "load_multi_promotion" is
	 * pending, in which case nothing is sent. Example: {a:1, b:1} with b already pending sends
	 * {a:1}.
	 */
	public final void loadBreakpoints(final Context context,
			final Map breakpoints) {
		TaskExecutor.getInstance().runInBackground(new Runnable() {
			public void run() {
				Map filtered = null;
				if (breakpoints != null) {
					// Filter already pending requests.
					filtered = new HashMap();
					if (!pendingRequests.containsKey("load_multi_promotion")) {
						for (Object item : breakpoints.entrySet()) {
							Map.Entry entry = (Map.Entry) item;
							if (!containsRequest((String) entry.getKey(), pendingRequests)) {
								filtered.put(entry.getKey(), entry.getValue());
							}
						}
					}
				}
				if (filtered != null && filtered.size() == 0) {
					return;
				}
				MultiPromotionRequest request = new MultiPromotionRequest(ApiConfig.getInstance().coreUrl, context, filtered);
				RequestQueue.getInstance().enqueue(request);
				// Storing the request under its cache key lets later calls filter against it and
				// lets the bus handlers remove it when the load ends.
				pendingRequests.put(request.getCacheKey(), request);
			}
		});
	}

	/**
	 * Every file in the cache directory counts as a breakpoint name. Unreadable entries, and
	 * entries without settings, are always reloaded with 1. Entries whose settings lack checkForContentHashMatchOnPresent
	 * are never included. Entries with checkForContentHashMatchOnPresent are included only when reloadOnPresent is set and
	 * hash matches contentHash.
	 */
	private static Map collectCachedBreakpoints(Activity activity,
			String contentHash) {
		PromotionLoader.getInstance();
		Map breakpoints = new HashMap();
		File cacheDir = PromotionLoader.getBreakpointDirectory(activity);
		String[] files = cacheDir.list();
		BreakpointSettings settings;
		for (String breakpointName : files) {
			Breakpoint cachedBreakpoint = PromotionLoader.loadBreakpoint(activity,
					breakpointName);
			if (cachedBreakpoint == null) {
				// An unreadable file is still queued with reason 1, and onPromotionLoaded caches
				// every reason except 2, so the reload writes that entry again.
				breakpoints.put(breakpointName, 1);
				continue;
			}
			if ((settings = cachedBreakpoint.settings) == null) {
				breakpoints.put(breakpointName, 1);
				continue;
			}
			if (settings.checkForContentHashMatchOnPresent) {
				if (!settings.reloadOnPresent) {
					continue;
				}
				if (settings.hash.equalsIgnoreCase(contentHash)) {
					breakpoints.put(breakpointName, 1);
				}
			}
		}
		return breakpoints;
	}

	/**
	 * Builds an image list for the promotion's kind, submits it to the shared image loader in one
	 * call, and returns whether a video download was queued. Interstitials add the icon as a
	 * square of 60 scaled by display density, the first portrait screenshot sized to the screen,
	 * and the first landscape one with width and height swapped. Grid and recommended-apps
	 * promotions delegate to PromotionLoader.addImages, and any other kind submits an empty list.
	 */
	final boolean preloadImages(final Context context,
			final String breakpointName, final Promotion promotion) {
		PromotionLoader.getInstance();
		List images = new ArrayList();
		if (promotion instanceof InterstitialPromotion) {
			InterstitialPromotion interstitial = (InterstitialPromotion) promotion;
			int iconSize = UiUtils.scale(60, context.getResources().getDisplayMetrics().density);
			PromotionImage icon;
			if ((icon = interstitial.icon) != null) {
				images.add(new NonViewAware(PromotionLoader.createThumbnailImage(icon),
						iconSize, iconSize, ViewScaleType.FIT_INSIDE));
			}
			int[] screenSize = UiUtils.getDisplaySize(context);
			List portraitImages;
			if ((portraitImages = interstitial.getScreenshots(Configuration.ORIENTATION_PORTRAIT)).size() > 0) {
				PromotionImage image = (PromotionImage) portraitImages.get(0);
				ImageSource source;
				// Portrait screenshots with hasParams are requested by url plus key, version and
				// quality, and the others by url alone. The landscape screenshot always goes
				// through createThumbnailImage.
				if (image.hasParams) {
					source = new ImageSource.Builder(image.url,
							image.key, image.version).quality(image.quality).build();
				} else {
					source = new ImageSource.Builder(image.url)
							.build();
				}
				images.add(new NonViewAware(source, screenSize[0],
						screenSize[1], ViewScaleType.CROP));
			}
			List landscapeImages;
			if ((landscapeImages = interstitial.getScreenshots(Configuration.ORIENTATION_LANDSCAPE)).size() > 0) {
				PromotionImage image = (PromotionImage) landscapeImages.get(0);
				images.add(new NonViewAware(PromotionLoader.createThumbnailImage(image),
						screenSize[1], screenSize[0], ViewScaleType.CROP));
			}
		} else if (promotion instanceof GridPromotion) {
			PromotionLoader.addImages(context, (GridPromotion) promotion, images);
		} else if (promotion instanceof RecommendedAppsPromotion) {
			PromotionLoader.addImages(context, (RecommendedAppsPromotion) promotion, images);
		}
		ImageLoaderProvider.getImageLoader().submit(images);
		return enqueueVideoDownload(context, breakpointName, promotion);
	}

	/**
	 * Math.random() lies in [0, 1), so a rate of 1 or more is never skipped and a rate r below 1
	 * is skipped with probability about 1 - r. Example: frequency 0.25 skips roughly three calls
	 * in four, unless ignoreSampling is set.
	 */
	private static boolean shouldSkip(float samplingRate, boolean ignoreSampling) {
		if (samplingRate == 1 || ignoreSampling) {
			return false;
		}
		if (Math.random() > samplingRate) {
			return true;
		}
		return false;
	}
	
	/**
	 * Tries the named breakpoint, then "_default", then "_default_grid", and takes the first
	 * cached one whose promotion is dockable. Each miss logs no_promotion under the requested name
	 * but with the tracking value of the breakpoint just tried, so a complete miss logs three
	 * events and returns null.
	 */
	public static Breakpoint findDockBreakpoint(final Activity activity,
			final String breakpointName) {
		Breakpoint breakpoint = findBreakpoint(activity, breakpointName);
		if (breakpoint != null && breakpoint.promotion != null &&
				breakpoint.promotion.isDockable()) {
			return breakpoint;
		}
		String tracking = (breakpoint != null && breakpoint.settings != null ? 
				breakpoint.settings.tracking : null);
		logNoPromotion(breakpointName, tracking, "no_promotion");
		breakpoint = findBreakpoint(activity, "_default");
		if (breakpoint != null && breakpoint.promotion != null && 
				breakpoint.promotion.isDockable()) {
			return breakpoint;
		}
		tracking = (breakpoint != null && breakpoint.settings != null ? 
				breakpoint.settings.tracking : null);
		logNoPromotion(breakpointName, tracking, "no_promotion");
		breakpoint = findBreakpoint(activity, "_default_grid");
		if (breakpoint != null && breakpoint.promotion != null &&
				breakpoint.promotion.isDockable()) {
			return breakpoint;
		}
		tracking = (breakpoint != null && breakpoint.settings != null ? 
				breakpoint.settings.tracking : null);
		logNoPromotion(breakpointName, tracking, "no_promotion");
		return null;
	}
	
	// Whether a pending promotion request already covers the given breakpoint.
	static boolean containsRequest(String breakpointName, Map pending) {
		// Only MultiPromotionRequest values with a non-null breakpoints map are checked, so single
		// LoadPromotionRequest entries and media downloads never match. Example: a pending batch
		// for {a, b} makes "b" return true.
		for (Object item : pending.entrySet()) {
			Map.Entry promotionRequest = (Map.Entry) item;
			Map requestedBreakpoints;
			if (promotionRequest.getValue() instanceof MultiPromotionRequest
					&& (requestedBreakpoints = ((MultiPromotionRequest) promotionRequest.getValue()).breakpoints) != null
					&& requestedBreakpoints.containsKey(breakpointName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when it queued a new download task, at retry count 0. That needs a
	 * MediaPromotion with a video, a fast connection, no pending entry under the video URL, and a
	 * video not yet in MediaCache. Wi-Fi counts as fast, mobile depends on the subtype, and any
	 * other or missing connection counts as slow.
	 */
	final boolean enqueueVideoDownload(Context context, String breakpointName,
			Promotion promotion) {
		boolean fastConnection = false;
		XplodeCore.getSharedState();
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			int networkType = networkInfo.getType();
			int subtype = networkInfo.getSubtype();
			if (networkType == ConnectivityManager.TYPE_WIFI) {
				fastConnection = true;
			} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
				// Only fast mobile networks allow video preloading.
				boolean fastMobile = false;
				switch (subtype) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					fastMobile = false;
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					fastMobile = false;
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					fastMobile = false;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					fastMobile = true;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					fastMobile = true;
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					fastMobile = false;
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					fastMobile = true;
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					fastMobile = true;
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					fastMobile = true;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					fastMobile = true;
					break;
				default:
					break;
				}
				// These checks run after the switch and override it for subtypes that were added
				// in later API levels; IDEN is forced to slow.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
						&& (subtype == TelephonyManager.NETWORK_TYPE_EHRPD || subtype == TelephonyManager.NETWORK_TYPE_LTE)) {
					fastMobile = true;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && subtype == TelephonyManager.NETWORK_TYPE_EVDO_B) {
					fastMobile = true;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && subtype == TelephonyManager.NETWORK_TYPE_HSPAP) {
					fastMobile = true;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && subtype == TelephonyManager.NETWORK_TYPE_IDEN) {
					fastMobile = false;
				}
				fastConnection = fastMobile;
			}
		}
		if (promotion instanceof MediaPromotion && fastConnection) {
			PromotionVideo video = ((MediaPromotion) promotion).video;
			if (video != null && !pendingRequests.containsKey(video.url)) {
				MediaCache.getInstance();
				if (!MediaCache.isMediaDownloaded(context,
						video.url)) {
					// The task gets only a weak reference to the context, so a queued download
					// does not keep an activity alive.
					WeakReference contextRef = new WeakReference(context);
					EnqueueMediaDownloadTask mediaRequest = 
							new EnqueueMediaDownloadTask(contextRef, 0, breakpointName, video.url);
					TaskExecutor.getInstance().runInBackground(mediaRequest);
					return true;
				}
			}
		}
		return false;
	}

	@Subscribe
	public final void onPromotionLoaded(final PromotionEvents.BreakpointEvent event) {
		if (pendingRequests.containsKey(event.tag)) {
			pendingRequests.remove(event.tag);
		}
		TaskExecutor.getInstance().runInBackground(new Runnable() {
			public void run() {
				Context context = (event.context == null ? null : (Context) event.context
						.get());
				if (context == null) {
					return;
				}
				Activity activity;
				PromotionLoader.getInstance();
				String rawSettings = event.breakpointSettings;
				String rawPromotion = event.promotion;
				String breakpointName = event.breakpoint;
				BreakpointSettings settings =
						new BreakpointSettings(
								rawSettings);
				Promotion promotion;
				try {
					promotion = Promotion
							.fromJson(rawPromotion);
				} catch (JSONException e) {
					Logger.warn(
							"Malformed promotion JSON", e);
					Analytics
							.trackError(
									"__/error/promotions/load/other",
									e.getMessage(), e);
					return;
				}
				// Reason 2 skips both caching and preloading. Every other reason writes the
				// breakpoint file, even when the settings or promotion text is empty, before the
				// emptiness check below ends the handler.
				if (event.loadReason != 2) {
					// Cache the breakpoint as gzipped JSON.
					Logger.debug("Caching breakpoint " + breakpointName);
					try {
						JSONObject cached = new JSONObject();
						cached.put("name", breakpointName);
						if (!TextUtils.isEmpty(rawSettings)) {
							cached.put("settings", rawSettings);
						}
						if (!TextUtils.isEmpty(rawPromotion)) {
							cached.put("promotion", rawPromotion);
						}
						File file = new File(PromotionLoader.getBreakpointDirectory(context), breakpointName);
						// Written beside the breakpoint directory and then renamed over the old
						// file, so a breakpoint read meanwhile finds the old file or the new one,
						// never a part.
						File written = File.createTempFile("breakpoint", null, file.getParentFile().getParentFile());
						GZIPOutputStream stream = null;
						try {
							stream = new GZIPOutputStream(new FileOutputStream(written));
							stream.write(cached.toString().getBytes("UTF-8"));
						} finally {
							if (stream != null) {
								stream.close();
								written.renameTo(file);
							}
							// Removes a temporary file that was not renamed, as when the stream could not be opened.
							written.delete();
						}
					} catch (JSONException e) {
						Logger.error(e, "Failed to cache breakpoint " + breakpointName);
					} catch (IOException e) {
						Logger.error(e, "Failed to cache breakpoint " + breakpointName);
					}
				}
				if (TextUtils.isEmpty(rawSettings)
						|| TextUtils.isEmpty(rawPromotion)) {
					return;
				}
				// Resources are preloaded only when the settings ask for it. Because preloadImages
				// ends in enqueueVideoDownload, this can also start a video download for a
				// breakpoint that is only being cached with reason 1.
				if (event.loadReason != 2
						&& settings.cacheResources) {
					preloadImages(context,
							breakpointName, promotion);
				}
				// 0 presents the promotion, 3 sets up a dock and 4 updates a dock.
				if (event.loadReason != 0 && event.loadReason != 3 && event.loadReason != 4) {
					return;
				}
				activity = (event.activity == null ? null
						: (Activity) event.activity.get());
				if (activity == null) {
					return;
				}
				Breakpoint loaded = new Breakpoint(
						event.breakpoint, settings, promotion);
				// A video promotion is not presented or docked until its video is in MediaCache;
				// without it the load simply ends here.
				if (promotion instanceof MediaPromotion) {
					PromotionVideo video = ((MediaPromotion) promotion).video;
					String videoUrl = null;
					if (video != null) {
						videoUrl = video.url;
					}
					if (videoUrl != null) {
						MediaCache.getInstance();
						if (!MediaCache
								.isMediaDownloaded(context, videoUrl)) {
							Logger
									.verbose("Video promotion ["
											+ loaded.name
											+ "] does not have video downloaded yet, skipping present...");
							return;
						}
					}
				}
				switch (event.loadReason) {
				case 0:
					// Presenting from a load applies sampling again, since ignoreSampling is false
					// here.
					PromotionManager.this.presentPromotion(activity, loaded, false);
					return;
				case 3:
					Logger.verbose("Dock promotion ["
							+ loaded.name + "] loaded.");
					setupDock(loaded, activity);
					return;
				// Reason 3 goes through setupDock, which posts to the UI thread by itself; reason
				// 4 posts a DockUpdateTask so that updateDock runs there.
				case 4:
					Logger.verbose("Dock promotion ["
							+ loaded.name + "] updated.");
					TaskExecutor.getInstance().runOnUiThread(
							new DockUpdateTask(PromotionManager.this, activity, loaded));
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Sends one "__/promotions/nop" analytics event. reason is always set, while tracking and
	 * breakpoint_name are added only when they are non-null.
	 */
	static void logNoPromotion(String breakpointName, String trackingData, String reason) {
		HashMap logTracking = new HashMap();
		logTracking.put("reason", reason);
		if (trackingData != null) {
			logTracking.put("tracking", trackingData);
		}
		if (breakpointName != null) {
			logTracking.put("breakpoint_name", breakpointName);
		}
		Analytics.track("__/promotions/nop", logTracking, true);
	}

	@Subscribe
	public final void onMultiPromotionsLoaded(final PromotionEvents.BreakpointsLoadedEvent event) {
		if (pendingRequests.containsKey(event.key)) {
			pendingRequests.remove(event.key);
		}
		Context context = (Context) event.context.get();
		if (context == null) {
			return;
		}
		if (SdkPreferences.get(context).getBoolean("cache_breakpoints", true)) {
			SdkPreferences.get(context).edit().putBoolean("cache_breakpoints", false).apply();
		}
	}

	@Subscribe
	public final void onMediaDownloadRequestEnqueued(final PromotionEvents.MediaDownloadEnqueuedEvent event) {
		String key = event.request.mediaUrl;
		Logger.debug("Enqueued new media download request with key [" + key + "].");
		// Keying by media URL lets enqueueVideoDownload skip a URL whose download is already
		// queued, until the loaded or failed handler removes the entry.
		pendingRequests.put(key, event.request);
	}

	@Subscribe
	public final void onMediaContentLoaded(final PromotionEvents.MediaContentLoadedEvent event) {
		pendingRequests.remove(event.url);
		Logger.debug("Media content for breakpoint "
				+ event.breakpoint + " from " + event.url
				+ " successfully loaded to " + event.path
				+ ".");
		TaskExecutor.getInstance().runInBackground(new Runnable() {
			public void run() {
				XplodeCore.getInstance();
				Context appContext = XplodeCore.getContext();
				MediaCache.getInstance();
				long sizeInBytes;
				if (StorageDirs.isExternalStorageWritable(appContext)) {
					// 50,000,000 bytes when StorageDirs.isExternalStorageWritable holds.
					sizeInBytes = 50 * 1000 * 1000;
				} else {
					// Otherwise the budget is an eighth of the system partition's total size, not
					// of its free space. Example: 500,000 blocks of 4096 bytes is 2,048,000,000
					// bytes, which gives 256,000,000.
					StatFs stats = new StatFs(Environment
							.getRootDirectory().getAbsolutePath());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						sizeInBytes = stats.getBlockCountLong()
								* stats.getBlockSizeLong();
					} else {
						// Casting before multiplying keeps the product in long; for example,
						// 1,000,000 blocks of 4096 bytes would exceed the int range.
						sizeInBytes = (long) stats.getBlockCount()
								* stats.getBlockSize();
					}
					sizeInBytes = sizeInBytes / 8;
				}
				MediaCache.getInstance().trimCache(appContext,
						sizeInBytes, 1);

				// Store content flag
				String key = String.valueOf(event.url
						.hashCode());
				Logger.debug("Set media downloaded flag with key ["
						+ key + "] for breakpoint ["
						+ event.breakpoint + "].");
				SdkPreferences.get(appContext).edit().putBoolean(key, true).commit();
			}
		});
	}

	@Subscribe
	public final void onMediaContentLoadFailed(final PromotionEvents.MediaContentLoadFailedEvent event) {
		pendingRequests.remove(event.url);
		// The request is rebuilt with retryCount + 2, so the count climbs by 2 and stops at 12.
		// The delay is (2^(n+2) - 1) / 2 * 100 ms: n = 0 gives 150 ms, n = 2 gives 750 ms, and n =
		// 10 gives 204750 ms.
		if (event.retryable && event.retryCount < 12) {
			long timeDelay = (long) ((Math.pow(2D, event.retryCount + 2) - 1) / 2D * 100);
			EnqueueMediaDownloadTask request = 
					new EnqueueMediaDownloadTask(event.context, event.retryCount + 2, event.breakpoint, event.url);
			// Starting from count 0, as enqueueVideoDownload does, this gives at most six retries,
			// at counts 0, 2, 4, 6, 8 and 10, with delays of 150, 750, 3150, 12750, 51150 and
			// 204750 ms. Each retry reuses the event's context reference.
			TaskExecutor.getInstance().runInBackground(request, timeDelay);
			Logger.debug("Trying to load media content [" + event.url + "] with delay " + timeDelay + "...");
		}
	}

	@Subscribe
	public final void onPromotionLoadFailed(final PromotionEvents.PromotionLoadFailedEvent event) {
		// Dropping the entry means a later LoadRequestTask or loadBreakpoints call for the same
		// key is no longer held back by it.
		pendingRequests.remove(event.key);
		Logger.verbose("Promotion [" + event.key + "] could not be loaded, network down.");
		Logger.debug("Promotion load failed with status " + event.status + " clearing outstanding request...");
		Logger.debug("Message: " + event.message);
	}

	@Subscribe
	public final void onPromotionNotAvailable(final PromotionEvents.PromotionPresentFailedEvent event) {
		pendingRequests.remove(event.breakpoint);
		Logger.verbose("No promotion for [" + event.breakpoint + "] available.");
		Logger.debug(event.breakpoint + " not available, clearing outstanding request...");
	}
}
