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
import com.quaderia.sdk.internal.events.Orchideous;
import com.quaderia.sdk.internal.promo.Flipendo;
import com.quaderia.sdk.internal.promo.model.Breakpoint;
import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;
import com.quaderia.sdk.internal.utils.Incarcerous;
import com.quaderia.sdk.internal.utils.Mobilicorpus;
import com.quaderia.sdk.internal.utils.NativeUtils;
import com.quaderia.sdk.internal.utils.Obliviate;
import com.quaderia.sdk.internal.utils.Orchideous_2;
import com.quaderia.sdk.internal.utils.Prior_Incantato;
import com.quaderia.sdk.internal.utils.Protego;
import com.quaderia.sdk.internal.utils.Sectumsempra;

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
public final class Pack {

	/**
	 * Guards creation and lookup of the single instance; every accessor below synchronizes on it.
	 */
	static final Object	LOCK						= new Object();

	static volatile Pack		instance					= null;

	public int Imperio = 0;

	static Context				appContext;
	static boolean				promotionsEnabled			= true;
	public static String		Levicorpus;
	public static String		userId;

	// Evita leak de activities
	static WeakReference		activityRef;

	static Erecto			config						= new Erecto();
	static Lordeza_2 listenerRegistry		= new Lordeza_2();
	static Flipendo				promotionManager			= new Flipendo();
	static com.quaderia.sdk.internal.ui.dock.Oppugno	promotionStates				= new com.quaderia.sdk.internal.ui.dock.Oppugno();
	public static final com.quaderia.sdk.internal.ui.dock.Oppugno	Reducio_2	= promotionStates;
	static final Flipendo	Incendio_2	= promotionManager;
	static com.quaderia.sdk.internal.push.Lordeza_2 requestRegistry			= new com.quaderia.sdk.internal.push.Lordeza_2();
	static Incarcerous		uncaughtHandler				= new Incarcerous();
	static Orchideous_2	analytics					= new Orchideous_2();

	AtomicBoolean				sessionStarted;
	public boolean								Mobilicorpus;
	public Map									Sectumsempra_2;

	static
	{		
		com.quaderia.sdk.internal.log.Lordeza_2.Lordeza(new Mobilicorpus());
		com.quaderia.sdk.dependencies.universalimageloader.utils.L.disableLogging();
	}

	private Pack(final Context context, final String handle, final String secret, final String framework) {

		// Only the application context is kept in the static field, so a passed Activity is not
		// held beyond this call.
		appContext = context.getApplicationContext();
		sessionStarted = new AtomicBoolean(false);
		Mobilicorpus = false;
		Sectumsempra_2 = new HashMap();

		// Registra o handler de exceptions
		Incarcerous handler = uncaughtHandler;
		// Saves the previous default handler before replacing it, so that reference is not lost.
		handler.Lordeza_5 = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler.Orchideous);

		// Registra esta instância para receber os eventos
		Incendio.Lordeza().register(this);

		com.quaderia.sdk.internal.utils.tasks.Flipendo.Lordeza().Lordeza(new Runnable()
		{
			public final void run()
			{
				int versionCode;
				try
				{
					versionCode = Pack.appContext.getPackageManager().getPackageInfo(Pack.appContext.getPackageName(), 0).versionCode;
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
					if (!Prior_Incantato.Lordeza())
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
					com.quaderia.sdk.internal.log.Lordeza_2.Flipendo("============ XPLODE CONFIGURATION ERROR  ============");
					com.quaderia.sdk.internal.log.Lordeza_2.Flipendo(e.getMessage());
					com.quaderia.sdk.internal.log.Lordeza_2.Flipendo("=====================================================");
					Incendio.Lordeza().post(new Orchideous.Flipendo());
					Incendio.Lordeza().unregister(Pack.this);
					instance = null;
					return;
				}

				// Reached only after every check above has passed.
				Sectumsempra.Lordeza(Pack.appContext, handle, secret, versionCode, framework);

				Obliviate.Lordeza(Pack.appContext);

				com.quaderia.sdk.internal.utils.Silencio.Orchideous(Flipendo());

				NativeUtils.Lordeza(context);

				// se a sessão obteve sucesso, emite um evento informando que a
				// sessão está disponível; caso contrário, que está indisponível
				Oppugno oppugno;
				// A null result from the config is reported as session unavailable.
				if ((oppugno = Pack.config.Lordeza()) != null)
					Incendio.Lordeza().post(new Orchideous.Tergeo(oppugno));
				else
					Incendio.Lordeza().post(new Orchideous.Flipendo());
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
	public static void Lordeza(final Context context, final String appHandle, final String appSecret) {
		Lordeza(context, appHandle, appSecret, "native", true);
	}

	/**
	 * Inicializa o SDK, definindo o app handle e a secret do app Utilizado para
	 * retornar a instância do SDK.
	 * 
	 * @param context
	 * @param appHandle
	 * @param appSecret
	 */
	public static Pack Lordeza(final Context context, final String appHandle, final String appSecret, final String framework, final boolean tryOpenSession) {

		// Any other value, including null, is stored as "native".
		String f = framework;
		if (!("unity".equals(framework) || "corona".equals(framework) || "air".equals(framework)))
			f = "native";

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
			Reducio.Lordeza(context).edit().putString("handle", appHandle).putString("secret", appSecret).putString("framework", f).apply();

			// Only the first call constructs and returns the instance. Later calls return null
			// even though their credentials were saved, and the running instance keeps the old
			// ones. With tryOpenSession set and a session already started, they re-post the
			// session event.
			if (instance == null) {
				instance = new Pack(context, appHandle, appSecret, f);
				return instance;
			} else if (tryOpenSession && instance.sessionStarted.get())
				Incendio.Lordeza().post(new Orchideous.Orchideous_2(config.Lordeza()));

			return null;
		}
	}

	/**
	 * Retorna uma instâncai do SDK. Caso ainda não tenha sido inicializado,
	 * inicializa através dos shared preferences.
	 * 
	 */
	public static Pack Lordeza(Context context) {

		synchronized (LOCK) {
			if (instance == null) {
				SharedPreferences prefs = Reducio.Lordeza(context);
				// With nothing stored, the empty defaults make initialize throw. Passing false
				// avoids re-posting the session event. Re-entering LOCK inside initialize is
				// allowed because Java monitors are reentrant.
				return Lordeza(context, prefs.getString("handle", ""), prefs.getString("secret", ""), prefs.getString("framework", ""), false);
			}

			return instance;
		}
	}

	/**
	 * Retorna uma instância do SDK.
	 * 
	 */
	public static Pack Lordeza() {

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
	public static boolean Orchideous() {
		synchronized (LOCK) {
			// True only after a session event has set sessionStarted.
			return instance != null && instance.sessionStarted.get();
		}
	}

	public static void Lordeza(String path, boolean post) {
		com.quaderia.sdk.internal.utils.tasks.Flipendo.Lordeza().Lordeza(new com.quaderia.sdk.internal.utils.tasks.Lordeza_2(appContext, path, post));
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
	public static void Lordeza(final Activity activity, final String breakpointName) {
		// A null or empty name becomes "_default" before it is validated.
		final String name = TextUtils.isEmpty(breakpointName) ? "_default" : breakpointName;

		if (activity == null) {
			throw new IllegalArgumentException("Activity argument must not be null!");
		}

		final Flipendo mgr = promotionManager;
		// An invalid name only posts an INVALID_CHARACTERS failure, and nothing is scheduled.
		if (!Flipendo.Lordeza(name)) {
			com.quaderia.sdk.internal.log.Lordeza_2.Tergeo("Tried to show promotion for invalid breakpoint name: " + name);
			Incendio.Lordeza().post(new com.quaderia.sdk.internal.events.Flipendo.Scruge(name, PromotionPresentFailedReason.INVALID_CHARACTERS));
		} else {
			com.quaderia.sdk.internal.utils.tasks.Flipendo.Lordeza().Lordeza(new Runnable()
			{
				public final void run()
				{
					com.quaderia.sdk.internal.log.Lordeza_2.Lordeza("Requested present for breakpoint [" + name + "]");

					Map<String, Integer> downloadPriority = new HashMap<String, Integer>();
					Breakpoint bp = Flipendo.Lordeza(activity, name);
					// True means the manager handled this breakpoint, so no fallback is tried.
					if (mgr.Lordeza(activity, name, bp)) {

						return;
					}

					// Without preload, the requested breakpoint is queued at priority 0 and the
					// method returns with no fallback and no failure event.
					if (!Xplode.isPreloadPromotionsOnLaunch()) {
						downloadPriority.put(name, 0);
						mgr.Lordeza(activity, downloadPriority);
						return;
					}

					// Tenta apresentar o breakpoint padrão
					bp = Flipendo.Lordeza(activity, "_default");
					if (mgr.Lordeza(activity, "_default", bp))
						return;

					Incendio.Lordeza().post(new com.quaderia.sdk.internal.events.Flipendo.Scruge(name, PromotionPresentFailedReason.NO_PROMOTION));
				}
			});
		}
	}

	/**
	 * Solicita um flush.
	 */
	public static void Tergeo() {
		Incendio.Lordeza().post(new com.quaderia.sdk.internal.events.Flipendo.Levicorpus());
	}

	/**
	 * Answers if a breakpoint exist
	 * 
	 * @param breakpointName
	 * @return true if the breakpoint exist
	 */
	public static boolean Lordeza(String breakpointName) {
		// A null name gives false. Existence means a file with that name is in the breakpoint
		// directory.
		if (breakpointName != null) {
			com.quaderia.sdk.internal.promo.Lordeza_2.Lordeza();
			return new File(com.quaderia.sdk.internal.promo.Lordeza_2.Lordeza(appContext), breakpointName).exists();
		}

		return false;
	}

	/**
	 * Responde se a activity em questão está associada a uma promoção ou não.
	 * 
	 * @param activity
	 * @return true caso haja uma promoção associada, falso se não tiver.
	 */
	public static boolean Lordeza(Activity activity) {

		if (activity == null) {
			throw new IllegalArgumentException("Activity argument must not be null!");
		}

		com.quaderia.sdk.internal.ui.dock.Lordeza_2 promotionState;
		// Requires both a state for the activity and its Oppugno_2 flag. hasPromotionFor, by
		// contrast, needs only the state.
		if ((promotionState = promotionStates.Lordeza(activity)) != null && promotionState.Oppugno_2)
			return true;

		return false;
	}

	/**
	 * Responde se a activity em questão está associada a uma promoção ou não.
	 * 
	 * @param activity
	 * @return true caso haja uma promoção associada, falso se não tiver.
	 */
	public static boolean Orchideous(Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException("Activity argument must not be null!");
		}

		com.quaderia.sdk.internal.ui.dock.Lordeza_2 promotionState = (com.quaderia.sdk.internal.ui.dock.Lordeza_2) promotionStates.Lordeza_5.get(Protego.Lordeza(activity));
		if (promotionState != null)
			return true;

		return false;
	}

	public static Context Flipendo() {
		return appContext;
	}

	public static void Orchideous(Context context) {
		appContext = context;
	}

	public static void Orchideous(String breakpoint) {
		Levicorpus = breakpoint;
	}

	public static void setUserId(String id) {
		userId = id;
	}

	// region Getters

	public static Flipendo Levicorpus() {
		return promotionManager;
	}

	public static Erecto Prior_Incantato() {
		return config;
	}

	public static Lordeza_2 Ennervate() {
		return listenerRegistry;
	}

	public static com.quaderia.sdk.internal.ui.dock.Oppugno Incarcerous() {
		return promotionStates;
	}

	public static com.quaderia.sdk.internal.push.Lordeza_2 Incendio() {
		return requestRegistry;
	}

	// endregion Getters

	// region Envents
	@com.quaderia.sdk.dependencies.squareup.otto.Subscribe
	public final void sessionAvailable(Orchideous.Tergeo event) {

		// getAndSet makes the session-start event fire at most once. sessionUnavailable shares the
		// flag, so whichever event arrives first wins.
		if (!sessionStarted.getAndSet(true))
			Incendio.Lordeza().post(new Orchideous.Orchideous_2(event.Lordeza));

		SharedPreferences preferences = Reducio.Lordeza(appContext);
		boolean flush = preferences.getBoolean("cache_flush", false);
		boolean breakpoints = preferences.getBoolean("cache_breakpoints", true);

		// A pending flush forces a full breakpoint refresh and clears the flag, so it runs once.
		if (flush) {
			breakpoints = true;
			preferences.edit().putBoolean("cache_flush", false).putBoolean("cache_breakpoints", breakpoints).apply();
			com.quaderia.sdk.internal.utils.tasks.Flipendo.Lordeza().Lordeza(new com.quaderia.sdk.internal.utils.tasks.Orchideous(appContext));
		}

		if (promotionsEnabled)
		{
			// cache_breakpoints defaults to true, so the first session does a full refresh with a
			// null priority map.
			if (breakpoints)
				promotionManager.Lordeza(appContext, null);
			else {
				com.quaderia.sdk.internal.promo.Lordeza_2.Lordeza();
				// Cached breakpoints whose settings are unreadable or whose Tergeo time in epoch
				// milliseconds has passed are deleted and queued again.
				String[] breakpointFiles = com.quaderia.sdk.internal.promo.Lordeza_2.Lordeza(appContext).list();
				List<String> expired = new ArrayList<String>();
				for (String breakpointName : breakpointFiles) {
					BreakpointSettings bpSettings = com.quaderia.sdk.internal.promo.Lordeza_2.Orchideous(appContext, breakpointName);
					if (bpSettings == null || System.currentTimeMillis() > bpSettings.Tergeo) {
						new File(com.quaderia.sdk.internal.promo.Lordeza_2.Lordeza(appContext), breakpointName).delete();
						expired.add(breakpointName);
					}
				}
				// A download is started only if at least one breakpoint expired, each at priority
				// 1.
				if (expired.size() > 0) {
					Map<String, Integer> downloadPriority = new HashMap<String, Integer>();
					for (String bp : expired)
						downloadPriority.put(bp, 1);
					promotionManager.Lordeza(appContext, downloadPriority);
				}
			}
		}
	}

	@com.quaderia.sdk.dependencies.squareup.otto.Subscribe
	public final void sessionUnavailable(Orchideous.Flipendo event) {
		if (!sessionStarted.getAndSet(true))
			Incendio.Lordeza().post(new Orchideous.Lordeza_2());
	}

	@com.quaderia.sdk.dependencies.squareup.otto.Subscribe
	public final void promotionOpen(com.quaderia.sdk.internal.events.Flipendo.Protego event) {
		Mobilicorpus = true;
	}

	@com.quaderia.sdk.dependencies.squareup.otto.Subscribe
	public final void promotionClose(com.quaderia.sdk.internal.events.Flipendo.Tergeo event) {
		Mobilicorpus = false;
	}

	// endregion Events

	// region Listeners

	public static void Lordeza(XplodeListener listener) {
		Lordeza_2 listeners = listenerRegistry;
		// The list is locked on its own monitor. Adding does not check for duplicates.
		synchronized (listeners.Lordeza) {
			listeners.Lordeza.add(listener);
		}
	}

	public static void Orchideous(XplodeListener listener) {
		Lordeza_2 listeners = listenerRegistry;
		synchronized (listeners.Lordeza) {
			// Matches by identity and removes every occurrence of the listener.
			Iterator<XplodeListener> it = listeners.Lordeza.iterator();
			while (it.hasNext()) {
				if (it.next() == listener)
					it.remove();
			}
		}
	}

	// endregion Listeners

	// region Internals

	public final boolean Reducio() {
		// An empty map counts as "not no promotion open". The result is true only when entries
		// exist and all are false.
		if (Sectumsempra_2.isEmpty())
			return false;
		else {
			for (boolean status : (Collection<Boolean>) Sectumsempra_2.values()) {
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
	public static void Tergeo(String nativePurchase) {
		// Without initialized analytics, the purchase is logged and dropped.
		if (!com.quaderia.sdk.internal.analytics.Orchideous_2.Lordeza()) {
			com.quaderia.sdk.internal.log.Lordeza_2.Lordeza("Tried to access uninitialized analytics.");
			return;
		}
		try {
			JSONObject purchase = new JSONObject(nativePurchase);
			// purchaseTime is read as a string and parsed. A missing key raises JSONException,
			// which is logged, and no event is sent.
			long purchaseValue = Long.parseLong(purchase.getString("purchaseTime"));

			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("transactionID", purchase.getString("orderId"));
			parameters.put("date", Protego.Lordeza(purchaseValue));
			parameters.put("productID", purchase.getString("productId"));

			com.quaderia.sdk.internal.analytics.Orchideous_2.Orchideous().Lordeza("__/store/purchase/finished", parameters, true);
		} catch (JSONException e) {
			com.quaderia.sdk.internal.log.Lordeza_2.Lordeza(e, "Error parsing in-app purchase JSON.");
		}
	}

	// endregion Analytics

	public static void Lordeza(boolean enabled) {
		promotionsEnabled = enabled;
	}

	public static boolean Silencio() {
		return promotionsEnabled;
	}

	public static Orchideous_2 Oppugno() {
		return analytics;
	}
}
