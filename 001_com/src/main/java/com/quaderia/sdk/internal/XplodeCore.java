package com.quaderia.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.quaderia.sdk.PromotionPresentFailedReason;
import com.quaderia.sdk.SDKNotInitializedException;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.quaderia.sdk.dependencies.universalimageloader.utils.L;
import com.quaderia.sdk.internal.analytics.AnalyticsManager;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.events.SessionEvents;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.promo.PromotionLoader;
import com.quaderia.sdk.internal.promo.PromotionManager;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;
import com.quaderia.sdk.internal.push.GcmRegistration;
import com.quaderia.sdk.internal.ui.dock.PromotionDock;
import com.quaderia.sdk.internal.ui.dock.PromotionDockManager;
import com.quaderia.sdk.internal.utils.AndroidLogTree;
import com.quaderia.sdk.internal.utils.ApiConfig;
import com.quaderia.sdk.internal.utils.AppCredentials;
import com.quaderia.sdk.internal.utils.CrashReporter;
import com.quaderia.sdk.internal.utils.EnvironmentChecks;
import com.quaderia.sdk.internal.utils.HashUtils;
import com.quaderia.sdk.internal.utils.ImageLoaderProvider;
import com.quaderia.sdk.internal.utils.NativeUtils;
import com.quaderia.sdk.internal.utils.SharedState;
import com.quaderia.sdk.internal.utils.tasks.ApplicationScanTask;
import com.quaderia.sdk.internal.utils.tasks.CacheFlushTask;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representa a classe principal do sdk
 * 
 * 
 */
public final class XplodeCore {

	/**
	 * Guards creation and lookup of the single instance; every accessor below synchronizes on it.
	 */
	static final Object	LOCK						= new Object();

	static volatile XplodeCore		instance					= null;

	public int promotionOrientation = 0;

	static Context				appContext;
	static boolean				preloadPromotionsOnLaunch			= true;
	public static String		pendingBreakpoint;
	public static String		userId;

	// Evita leak de activities
	static WeakReference		activityRef;

	static SessionManager			sessionManager						= new SessionManager();
	static ListenerDispatcher listenerRegistry		= new ListenerDispatcher();
	static PromotionManager				promotionManager			= new PromotionManager();
	static PromotionDockManager	dockManager				= new PromotionDockManager();
	static GcmRegistration gcmRegistration			= new GcmRegistration();
	static CrashReporter		uncaughtHandler				= new CrashReporter();
	static SharedState	sharedState					= new SharedState();

	AtomicBoolean				sessionStarted;
	public boolean								promotionIsOpen;
	public Map									activityResumedStates;

	static
	{		
		Logger.addTree(new AndroidLogTree());
		L.disableLogging();
	}

	private XplodeCore(final Context context, final String handle, final String secret, final String framework) {

		// Only the application context is kept in the static field, so a passed Activity is not
		// held beyond this call.
		appContext = context.getApplicationContext();
		sessionStarted = new AtomicBoolean(false);
		promotionIsOpen = false;
		activityResumedStates = new HashMap();

		// Registra o handler de exceptions
		// Saves the previous default handler before replacing it, so that reference is not lost.
		uncaughtHandler.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler.handler);

		// Registra esta instância para receber os eventos
		EventBus.getInstance().register(this);

		TaskExecutor.getInstance().runInBackground(new Runnable()
		{
			public final void run()
			{
				int versionCode;
				try
				{
					versionCode = XplodeCore.appContext.getPackageManager().getPackageInfo(XplodeCore.appContext.getPackageName(), 0).versionCode;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					// A package that cannot be found gives version code -1 instead of aborting
					// setup.
					versionCode = -1;
				}

				try
				{
					// The checks run in this order, and the first failure skips all remaining
					// setup.
					if (!EnvironmentChecks.isPlayServicesIntegrated())
						throw new SDKNotInitializedException("Application does not have Google Play Services 4.0.30 or newer integrated. You MUST integrate Google Play Services 4.0.30 or newer for Xplode SDK to work correctly!");

					if (context.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED)
						throw new SDKNotInitializedException("Application does not have android.permission.INTERNET permission. You must add <uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml!");

					if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED)
						throw new SDKNotInitializedException("Application does not have android.permission.ACCESS_NETWORK_STATE permission. You must add <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" /> to your AndroidManifest.xml!");

					// Verifica se a activity de promoção foi declarada no manifest
					String promotionActivity = "com.quaderia.sdk.promotion.PromotionActivity";
					// If the package info cannot be read, the activity check is skipped rather
					// than failing.
					try
					{
						boolean declared = false;
						ActivityInfo[] activities = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
						for (ActivityInfo info : activities)
						{
							if (info.name.equals(promotionActivity))
							{
								declared = true;
								break;
							}
						}
						if (!declared)
							throw new SDKNotInitializedException("Application does not have Xplode promotion activity defined! You must add <activity android:name=\"com.quaderia.sdk.promotion.PromotionActivity\" android:theme=\"@android:style/Theme.Translucent.NoTitleBar\"/> to your AndroidManifest.xml!");
					}
					catch (PackageManager.NameNotFoundException e)
					{
					}
				}
				catch (SDKNotInitializedException e)
				{
					// On a configuration error, this logs a banner, posts the unavailable event,
					// takes the instance off the event bus and clears it, so a later initialize
					// builds a fresh one.
					Logger.warn("============ XPLODE CONFIGURATION ERROR  ============");
					Logger.warn(e.getMessage());
					Logger.warn("=====================================================");
					EventBus.getInstance().post(new SessionEvents.SessionUnavailableEvent());
					EventBus.getInstance().unregister(XplodeCore.this);
					instance = null;
					return;
				}

				// Reached only after every check above has passed.
				AppCredentials.create(XplodeCore.appContext, handle, secret, versionCode, framework);

				ApiConfig.init(XplodeCore.appContext);

				ImageLoaderProvider.init(getContext());

				NativeUtils.getLibraryFile(context);

				// se a sessão obteve sucesso, emite um evento informando que a
				// sessão está disponível; caso contrário, que está indisponível
				Session session;
				// A null result from the sessionManager is reported as session unavailable.
				if ((session = XplodeCore.sessionManager.getSession()) != null)
					EventBus.getInstance().post(new SessionEvents.SessionAvailableEvent(session));
				else
					EventBus.getInstance().post(new SessionEvents.SessionUnavailableEvent());
			}
		});
	}

	/**
	 * Inicializa o SDK, definindo o app handle e a secret do app.
	 * 
	 * @param context
	 * @param appHandle
	 * @param appSecret
	 */
	public static void initialize(final Context context, final String appHandle, final String appSecret) {
		initialize(context, appHandle, appSecret, "native", true);
	}

	/**
	 * Inicializa o SDK, definindo o app handle e a secret do app Utilizado para
	 * retornar a instância do SDK.
	 * 
	 * @param context
	 * @param appHandle
	 * @param appSecret
	 */
	public static XplodeCore initialize(final Context context, final String appHandle, final String appSecret, final String framework, final boolean tryOpenSession) {

		// Any other value, including null, is stored as "native".
		String normalizedFramework = framework;
		if (!("unity".equals(framework) || "corona".equals(framework) || "air".equals(framework)))
			normalizedFramework = "native";

		// A weak reference is used so the SDK does not keep the Activity alive.
		if (context instanceof Activity)
			activityRef = new WeakReference((Activity) context);

		synchronized (LOCK) {
			// Validation comes before the preferences write, so bad credentials are never
			// persisted.
			if (appHandle == null || appHandle.length() == 0 || appSecret == null || appSecret.length() == 0) {
				throw new SDKNotInitializedException("AppHandle and Secret must not be EMPTY!");
			}

			// Persisted so getInstance(Context) can rebuild the SDK later. The stored framework is
			// the normalized one.
			SdkPreferences.get(context).edit().putString("handle", appHandle).putString("secret", appSecret).putString("framework", normalizedFramework).apply();

			// Only the first call constructs and returns the instance. Later calls return null
			// even though their credentials were saved, and the running instance keeps the old
			// ones. With tryOpenSession set and a session already started, they re-post the
			// session event.
			if (instance == null) {
				instance = new XplodeCore(context, appHandle, appSecret, normalizedFramework);
				return instance;
			} else if (tryOpenSession && instance.sessionStarted.get())
				EventBus.getInstance().post(new SessionEvents.SdkInitializedEvent(sessionManager.getSession()));

			return null;
		}
	}

	/**
	 * Retorna uma instâncai do SDK. Caso ainda não tenha sido inicializado,
	 * inicializa através dos shared preferences.
	 * 
	 */
	public static XplodeCore getInstance(Context context) {

		synchronized (LOCK) {
			if (instance == null) {
				SharedPreferences prefs = SdkPreferences.get(context);
				// With nothing stored, the empty defaults make initialize throw. Passing false
				// avoids re-posting the session event. Re-entering LOCK inside initialize is
				// allowed because Java monitors are reentrant.
				return initialize(context, prefs.getString("handle", ""), prefs.getString("secret", ""), prefs.getString("framework", ""), false);
			}

			return instance;
		}
	}

	/**
	 * Retorna uma instância do SDK.
	 * 
	 */
	public static XplodeCore getInstance() {

		// requer que o sdk já tenha sido inicializado.
		synchronized (LOCK) {
			if (instance == null)
				throw new SDKNotInitializedException("SDK has not been initialized! Call initialize() before use.");

			return instance;
		}
	}

	/**
	 * Retorna true caso o SDK esteja pronto para ser utilizado. Caso contrário,
	 * retornará false.
	 * 
	 */
	public static boolean isReady() {
		synchronized (LOCK) {
			// True only after a session event has set sessionStarted.
			return instance != null && instance.sessionStarted.get();
		}
	}

	public static void startApplicationScan(String signature, boolean post) {
		TaskExecutor.getInstance().runInBackground(new ApplicationScanTask(appContext, signature, post));
	}

	/**
	 * Chama o mecânismo de controle de promoções e se necessário, apresenta uma
	 * promoção se houver.
	 * 
	 * @param activity
	 *            não deve ser nulo.
	 * @param breakpointName
	 *            nome do break utilizado na promoção.
	 */
	public static void presentPromotion(final Activity activity, final String breakpointName) {
		// A null or empty name becomes "_default" before it is validated.
		final String name = TextUtils.isEmpty(breakpointName) ? "_default" : breakpointName;

		if (activity == null) {
			throw new IllegalArgumentException("Activity argument must not be null!");
		}

		// An invalid name only posts an INVALID_CHARACTERS failure, and nothing is scheduled.
		if (!PromotionManager.isValidBreakpointName(name)) {
			Logger.info("Tried to show promotion for invalid breakpoint name: " + name);
			EventBus.getInstance().post(new PromotionEvents.PromotionPresentFailedEvent(name, PromotionPresentFailedReason.INVALID_CHARACTERS));
		} else {
			TaskExecutor.getInstance().runInBackground(new Runnable()
			{
				public final void run()
				{
					Logger.debug("Requested present for breakpoint [" + name + "]");

					Map<String, Integer> downloadPriority = new HashMap<String, Integer>();
					Breakpoint bp = PromotionManager.findBreakpoint(activity, name);
					// True means the manager handled this breakpoint, so no fallback is tried.
					if (promotionManager.presentIfAvailable(activity, name, bp)) {

						return;
					}

					// Without preload, the requested breakpoint is queued at priority 0 and the
					// method returns with no fallback and no failure event.
					if (!Xplode.isPreloadPromotionsOnLaunch()) {
						downloadPriority.put(name, 0);
						promotionManager.loadBreakpoints(activity, downloadPriority);
						return;
					}

					// Tenta apresentar o breakpoint padrão
					bp = PromotionManager.findBreakpoint(activity, "_default");
					if (promotionManager.presentIfAvailable(activity, "_default", bp))
						return;

					EventBus.getInstance().post(new PromotionEvents.PromotionPresentFailedEvent(name, PromotionPresentFailedReason.NO_PROMOTION));
				}
			});
		}
	}

	/**
	 * Solicita um flush.
	 */
	public static void dismissPromotion() {
		EventBus.getInstance().post(new PromotionEvents.DismissPromotionEvent());
	}

	/**
	 * Answers if a breakpoint exist
	 * 
	 * @param breakpointName
	 * @return true if the breakpoint exist
	 */
	public static boolean isBreakpointCached(String breakpointName) {
		// A null name gives false. Existence means a file with that name is in the breakpoint
		// directory.
		if (breakpointName != null) {
			PromotionLoader.getInstance();
			return new File(PromotionLoader.getBreakpointDirectory(appContext), breakpointName).exists();
		}

		return false;
	}

	/**
	 * Responde se a activity em questão está associada a uma promoção ou não.
	 * 
	 * @param activity
	 * @return true caso haja uma promoção associada, falso se não tiver.
	 */
	public static boolean isPromotionDockVisible(Activity activity) {

		if (activity == null) {
			throw new IllegalArgumentException("Activity argument must not be null!");
		}

		PromotionDock promotionState;
		// Requires both a state for the activity and its visible flag. hasPromotionDock, by
		// contrast, needs only the state.
		if ((promotionState = dockManager.getDock(activity)) != null && promotionState.visible)
			return true;

		return false;
	}

	/**
	 * Responde se a activity em questão está associada a uma promoção ou não.
	 * 
	 * @param activity
	 * @return true caso haja uma promoção associada, falso se não tiver.
	 */
	public static boolean hasPromotionDock(Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException("Activity argument must not be null!");
		}

		PromotionDock promotionState = (PromotionDock) dockManager.docks.get(HashUtils.getActivityKey(activity));
		if (promotionState != null)
			return true;

		return false;
	}

	public static Context getContext() {
		return appContext;
	}

	public static void setContext(Context context) {
		appContext = context;
	}

	public static void setPendingBreakpoint(String breakpoint) {
		pendingBreakpoint = breakpoint;
	}

	public static void setUserId(String id) {
		userId = id;
	}

	// region Getters

	public static PromotionManager getPromotionManager() {
		return promotionManager;
	}

	public static SessionManager getSessionManager() {
		return sessionManager;
	}

	public static ListenerDispatcher getListenerDispatcher() {
		return listenerRegistry;
	}

	public static PromotionDockManager getDockManager() {
		return dockManager;
	}

	// endregion Getters

	// region Envents
	@Subscribe
	public final void sessionAvailable(SessionEvents.SessionAvailableEvent event) {

		// getAndSet makes the session-start event fire at most once. sessionUnavailable shares the
		// flag, so whichever event arrives first wins.
		if (!sessionStarted.getAndSet(true))
			EventBus.getInstance().post(new SessionEvents.SdkInitializedEvent(event.session));

		SharedPreferences preferences = SdkPreferences.get(appContext);
		boolean flush = preferences.getBoolean("cache_flush", false);
		boolean breakpoints = preferences.getBoolean("cache_breakpoints", true);

		// A pending flush forces a full breakpoint refresh and clears the flag, so it runs once.
		if (flush) {
			breakpoints = true;
			preferences.edit().putBoolean("cache_flush", false).putBoolean("cache_breakpoints", breakpoints).apply();
			TaskExecutor.getInstance().runInBackground(new CacheFlushTask(appContext));
		}

		if (preloadPromotionsOnLaunch)
		{
			// cache_breakpoints defaults to true, so the first session does a full refresh with a
			// null priority map.
			if (breakpoints)
				promotionManager.loadBreakpoints(appContext, null);
			else {
				PromotionLoader.getInstance();
				// Cached breakpoints whose settings are unreadable or whose cacheExpiration time in epoch
				// milliseconds has passed are deleted and queued again.
				String[] breakpointFiles = PromotionLoader.getBreakpointDirectory(appContext).list();
				List<String> expired = new ArrayList<String>();
				for (String breakpointName : breakpointFiles) {
					BreakpointSettings bpSettings = PromotionLoader.loadBreakpointSettings(appContext, breakpointName);
					if (bpSettings == null || System.currentTimeMillis() > bpSettings.cacheExpiration) {
						new File(PromotionLoader.getBreakpointDirectory(appContext), breakpointName).delete();
						expired.add(breakpointName);
					}
				}
				// A download is started only if at least one breakpoint expired, each at priority
				// 1.
				if (expired.size() > 0) {
					Map<String, Integer> downloadPriority = new HashMap<String, Integer>();
					for (String bp : expired)
						downloadPriority.put(bp, 1);
					promotionManager.loadBreakpoints(appContext, downloadPriority);
				}
			}
		}
	}

	@Subscribe
	public final void sessionUnavailable(SessionEvents.SessionUnavailableEvent event) {
		if (!sessionStarted.getAndSet(true))
			EventBus.getInstance().post(new SessionEvents.SdkInitializationFailedEvent());
	}

	@Subscribe
	public final void promotionOpen(PromotionEvents.PromotionOpenStartEvent event) {
		promotionIsOpen = true;
	}

	@Subscribe
	public final void promotionClose(PromotionEvents.PromotionClosedEvent event) {
		promotionIsOpen = false;
	}

	// endregion Events

	// region Listeners

	public static void addListener(XplodeListener listener) {
		// The list is locked on its own monitor. Adding does not check for duplicates.
		synchronized (listenerRegistry.listeners) {
			listenerRegistry.listeners.add(listener);
		}
	}

	public static void removeListener(XplodeListener listener) {
		synchronized (listenerRegistry.listeners) {
			// Matches by identity and removes every occurrence of the listener.
			Iterator<XplodeListener> it = listenerRegistry.listeners.iterator();
			while (it.hasNext()) {
				if (it.next() == listener)
					it.remove();
			}
		}
	}

	// endregion Listeners

	// region Internals

	public final boolean areAllActivitiesPaused() {
		// An empty map counts as "not all activities paused". The result is true only when entries
		// exist and all are false.
		if (activityResumedStates.isEmpty())
			return false;
		else {
			for (boolean status : (Collection<Boolean>) activityResumedStates.values()) {
				if (status)
					return false;
			}
			return true;
		}
	}

	// endregion Internals

	// region Analytics

	/**
	 * Recebe um JSON (como String) representando um purchase de um ambiente
	 * nativo
	 *
	 * @param nativePurchase
	 */
	public static void trackPurchase(String nativePurchase) {
		// Without initialized analytics, the purchase is logged and dropped.
		if (!AnalyticsManager.isInitialized()) {
			Logger.debug("Tried to access uninitialized analytics.");
			return;
		}
		try {
			JSONObject purchase = new JSONObject(nativePurchase);
			// purchaseTime is read as a string and parsed. A missing key raises JSONException,
			// which is logged, and no event is sent.
			long purchaseValue = Long.parseLong(purchase.getString("purchaseTime"));

			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("transactionID", purchase.getString("orderId"));
			parameters.put("date", HashUtils.formatIso8601(purchaseValue));
			parameters.put("productID", purchase.getString("productId"));

			AnalyticsManager.getInstance().track("__/store/purchase/finished", parameters, true);
		} catch (JSONException e) {
			Logger.error(e, "Error parsing in-app purchase JSON.");
		}
	}

	// endregion Analytics

	public static void setPreloadPromotionsOnLaunch(boolean enabled) {
		preloadPromotionsOnLaunch = enabled;
	}

	public static boolean isPreloadPromotionsOnLaunch() {
		return preloadPromotionsOnLaunch;
	}

	public static SharedState getSharedState() {
		return sharedState;
	}
}
