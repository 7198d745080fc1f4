package com.quaderia.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quaderia.sdk.PromotionPresentFailedReason;
import com.quaderia.sdk.SDKNotInitializedException;
import com.quaderia.sdk.XplodeListener;
import com.quaderia.sdk.internal.promo.Flipendo;
import com.quaderia.sdk.internal.promo.Levicorpus;
import com.quaderia.sdk.internal.promo.model.properties.BreakpointSettings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds process-wide SDK state. At most one instance exists at a time, and it is created under
 * LOCK in initialize.
 */
public final class Pack {
    static final Object LOCK = new Object();
    static Context appContext;
    static WeakReference activityRef;
    /**
     * Written under LOCK in initialize, but set back to null by InitializationTask without the
     * lock. getInstance(Context) also reads it outside the lock.
     */
    static volatile Pack instance = null;
    public static String userId;
    static boolean promotionsEnabled = true;
    static Erecto sessionManager = new Erecto();
    static Lordeza_2 listeners = new Lordeza_2();
    static Flipendo breakpoints = new Flipendo();
    static com.quaderia.sdk.internal.Prior_Incantato.Levicorpus.Oppugno promotionRegistry = new com.quaderia.sdk.internal.Prior_Incantato.Levicorpus.Oppugno();
    static com.quaderia.sdk.internal.Levicorpus.Lordeza_2 eventTracker = new com.quaderia.sdk.internal.Levicorpus.Lordeza_2();
    static com.quaderia.sdk.internal.utils.Incarcerous crashHandler = new com.quaderia.sdk.internal.utils.Incarcerous();
    static com.quaderia.sdk.internal.utils.Orchideous_2 sharedState = new com.quaderia.sdk.internal.utils.Orchideous_2();
    public int sessionCount = 0;
    AtomicBoolean sessionStarted;
    public boolean promotionShowing;
    public Map activePromotions;

    private Pack(Context context, String handle, String secret, String framework) {
        // Only the application context is kept here. An Activity passed in is held weakly through
        // activityRef instead.
        appContext = context.getApplicationContext();
        this.sessionStarted = new AtomicBoolean(false);
        this.promotionShowing = false;
        this.activePromotions = new HashMap();
        com.quaderia.sdk.internal.utils.Incarcerous incarcerous = crashHandler;
        // The previous default handler must be read before the new one is installed. Reversing the
        // order would capture this SDK's own handler.
        incarcerous.Lordeza = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(incarcerous.Orchideous);
        // This runs before InitializationTask is queued, and that task posts its events through
        // the same Incendio.Lordeza() object.
        Incendio.Lordeza().Lordeza(this);
        com.quaderia.sdk.internal.utils.Tergeo.Flipendo.Lordeza()
                .Lordeza(new InitializationTask(this, context, handle, secret, framework));
    }

    static {
        Lordeza.Lordeza.Lordeza_2.Lordeza(new com.quaderia.sdk.internal.utils.Mobilicorpus());
        com.quaderia.sdk.dependencies.Lordeza.Tergeo.Flipendo.Lordeza();
    }

    public static Context getContext() {
        return appContext;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static Flipendo getBreakpoints() {
        return breakpoints;
    }

    public static Erecto getSessionManager() {
        return sessionManager;
    }

    public static Lordeza_2 getListeners() {
        return listeners;
    }

    public static com.quaderia.sdk.internal.Prior_Incantato.Levicorpus.Oppugno getPromotionRegistry() {
        return promotionRegistry;
    }

    public static com.quaderia.sdk.internal.Levicorpus.Lordeza_2 getEventTracker() {
        return eventTracker;
    }

    @com.quaderia.sdk.dependencies.Tergeo.Lordeza.Silencio
    public final void sessionAvailable(com.quaderia.sdk.internal.Orchideous.Orchideous.Tergeo tergeo) {
        boolean cacheBreakpoints;
        // getAndSet ensures only one start event per instance, whichever of sessionAvailable or
        // sessionUnavailable runs first.
        if (!this.sessionStarted.getAndSet(true)) {
            Incendio.Lordeza().Tergeo(new com.quaderia.sdk.internal.Orchideous.Orchideous.Orchideous_2(tergeo.Lordeza));
        }
        SharedPreferences preferences = Reducio.Lordeza(appContext);
        boolean cacheFlush = preferences.getBoolean("cache_flush", false);
        boolean storedCacheBreakpoints = preferences.getBoolean("cache_breakpoints", true);
        // cache_flush is a one-shot flag. It is reset to false, cache_breakpoints is restored to
        // true, a cleanup job is queued, and full caching is forced for this call.
        if (cacheFlush) {
            preferences.edit().putBoolean("cache_flush", false).putBoolean("cache_breakpoints", true).apply();
            com.quaderia.sdk.internal.utils.Tergeo.Flipendo.Lordeza()
                    .Lordeza(new com.quaderia.sdk.internal.utils.Tergeo.Orchideous(appContext));
            cacheBreakpoints = true;
        } else {
            cacheBreakpoints = storedCacheBreakpoints;
        }
        // With promotions disabled no breakpoints load, but the start event above has still been
        // posted.
        if (promotionsEnabled) {
            Context context = appContext;
            Flipendo flipendo = breakpoints;
            if (cacheBreakpoints) {
                // Passes null, whereas the branch below passes only the names it dropped.
                flipendo.Lordeza(context, (Map) null);
                return;
            }
            // Drop expired or unreadable breakpoint files and reload only those
            com.quaderia.sdk.internal.promo.Lordeza_2.Lordeza();
            String[] list = com.quaderia.sdk.internal.promo.Lordeza_2.Lordeza(context).list();
            ArrayList arrayList = new ArrayList();
            for (String name : list) {
                BreakpointSettings settings =
                        com.quaderia.sdk.internal.promo.Lordeza_2.Orchideous(context, name);
                // Tergeo is compared with the current time in milliseconds. For example, with
                // Tergeo = 1000 and now = 1001 the file is dropped, while at now = 1000 it is
                // kept. An unreadable file (null settings) is always dropped.
                if (settings == null || System.currentTimeMillis() > settings.Tergeo) {
                    new File(com.quaderia.sdk.internal.promo.Lordeza_2.Lordeza(context), name)
                            .delete();
                    arrayList.add(name);
                }
            }
            // When nothing was dropped, no reload call is made.
            if (arrayList.size() > 0) {
                HashMap hashMap = new HashMap();
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    // Every dropped name maps to 1.
                    hashMap.put((String) it.next(), 1);
                }
                flipendo.Lordeza(context, hashMap);
            }
        }
    }

    @com.quaderia.sdk.dependencies.Tergeo.Lordeza.Silencio
    public final void sessionUnavailable(com.quaderia.sdk.internal.Orchideous.Orchideous.Flipendo flipendo) {
        if (!this.sessionStarted.getAndSet(true)) {
            Incendio.Lordeza()
                    .Tergeo(new com.quaderia.sdk.internal.Orchideous.Orchideous.Lordeza_2());
        }
    }

    public static void initialize(Context context, String handle, String secret) {
        initialize(context, handle, secret, "native", true);
    }

    public static Pack initialize(Context context, String handle, String secret, String framework,
            boolean notifyIfStarted) {
        String resolvedFramework;
        // Matching is exact and case-sensitive. "Unity", null or any other value becomes "native".
        if ("unity".equals(framework) || "corona".equals(framework) || "air".equals(framework)) {
            resolvedFramework = framework;
        } else {
            resolvedFramework = "native";
        }
        // Stored even if the credential check below throws or an instance already exists.
        if (context instanceof Activity) {
            activityRef = new WeakReference((Activity) context);
        }
        synchronized (LOCK) {
            // Empty credentials throw before anything is stored. This is also how
            // getInstance(Context) fails when no credentials were saved, because it reads ""
            // defaults.
            if (handle == null || handle.length() == 0 || secret == null || secret.length() == 0) {
                throw new SDKNotInitializedException("AppHandle and Secret must not be EMPTY!");
            }
            // The credentials are saved on every valid call, even when an instance already exists.
            Reducio.Lordeza(context).edit().putString("handle", handle)
                    .putString("secret", secret).putString("framework", resolvedFramework).apply();
            // A repeat call returns null, not the existing instance. If the session has started,
            // it may first re-post the start event with the current session.
            if (instance != null) {
                if (notifyIfStarted && instance.sessionStarted.get()) {
                    Incendio.Lordeza().Tergeo(
                            new com.quaderia.sdk.internal.Orchideous.Orchideous.Orchideous_2(
                                    sessionManager.Lordeza()));
                }
                return null;
            }
            // The constructor only queues InitializationTask. A failed check later sets instance
            // back to null.
            instance = new Pack(context, handle, secret, resolvedFramework);
            return instance;
        }
    }

    /**
     * Rebuilds from stored credentials without re-posting the start event. The nested initialize
     * takes LOCK again, which works because synchronized locks are reentrant.
     */
    public static Pack getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                SharedPreferences preferences = Reducio.Lordeza(context);
                return initialize(context, preferences.getString("handle", ""),
                        preferences.getString("secret", ""), preferences.getString("framework", ""),
                        false);
            }
        }
        return instance;
    }

    /**
     * Throws instead of returning null.
     */
    public static Pack getInstance() {
        Pack pack;
        synchronized (LOCK) {
            if (instance == null) {
                throw new SDKNotInitializedException(
                        "SDK has not been initialized! Call initialize() before use.");
            }
            pack = instance;
        }
        return pack;
    }

    public static boolean isSessionActive() {
        boolean active;
        synchronized (LOCK) {
            active = instance != null && instance.sessionStarted.get();
        }
        return active;
    }

    public static void addListener(XplodeListener xplodeListener) {
        Lordeza_2 registry = listeners;
        synchronized (registry.Lordeza) {
            registry.Lordeza.add(xplodeListener);
        }
    }

    /**
     * Compares by identity and removes every registration of that same object. An equal but
     * distinct listener stays registered.
     */
    public static void removeListener(XplodeListener xplodeListener) {
        Lordeza_2 registry = listeners;
        synchronized (registry.Lordeza) {
            Iterator it = registry.Lordeza.iterator();
            while (it.hasNext()) {
                if (((XplodeListener) it.next()) == xplodeListener) {
                    it.remove();
                }
            }
        }
    }

    @com.quaderia.sdk.dependencies.Tergeo.Lordeza.Silencio
    public final void promotionOpen(com.quaderia.sdk.internal.Orchideous.Flipendo.Protego protego) {
        this.promotionShowing = true;
    }

    @com.quaderia.sdk.dependencies.Tergeo.Lordeza.Silencio
    public final void promotionClose(com.quaderia.sdk.internal.Orchideous.Flipendo.Tergeo tergeo) {
        this.promotionShowing = false;
    }

    public static void enqueue(String value, boolean flag) {
        com.quaderia.sdk.internal.utils.Tergeo.Flipendo.Lordeza()
                .Lordeza(new com.quaderia.sdk.internal.utils.Tergeo.Lordeza_2(appContext, value,
                        flag));
    }

    public static void showPromotion(Activity activity, String breakpoint) {
        // The empty-name default is applied before the null-activity check, so only non-empty
        // names can fail validation.
        if (TextUtils.isEmpty(breakpoint)) {
            breakpoint = "_default";
        }
        if (activity == null) {
            throw new IllegalArgumentException("Activity argument must not be null!");
        }
        Flipendo flipendo = breakpoints;
        // An invalid name is reported with INVALID_CHARACTERS and nothing is queued.
        if (!Flipendo.Lordeza(breakpoint)) {
            Lordeza.Lordeza.Lordeza_2.Tergeo(
                    "Tried to show promotion for invalid breakpoint name: " + breakpoint);
            Incendio.Lordeza().Tergeo(
                    new com.quaderia.sdk.internal.Orchideous.Flipendo.Scruge(breakpoint,
                            PromotionPresentFailedReason.INVALID_CHARACTERS));
            return;
        }
        com.quaderia.sdk.internal.utils.Tergeo.Flipendo.Lordeza()
                .Lordeza(new Levicorpus(flipendo, breakpoint, activity));
    }

    public final boolean allPromotionsReady() {
        // An empty map counts as not ready. The values are read as Boolean flags.
        if (this.activePromotions.isEmpty()) {
            return false;
        }
        for (Object ready : this.activePromotions.values()) {
            if (!(Boolean) ready) {
                return false;
            }
        }
        return true;
    }

    public static void refreshPromotions() {
        Incendio.Lordeza().Tergeo(new com.quaderia.sdk.internal.Orchideous.Flipendo.Levicorpus());
    }

    /**
     * True only when a file with this name exists in the breakpoint directory. A null name gives
     * false.
     */
    public static boolean hasBreakpoint(String name) {
        if (name != null) {
            com.quaderia.sdk.internal.promo.Lordeza_2.Lordeza();
            return new File(com.quaderia.sdk.internal.promo.Lordeza_2.Lordeza(
                    appContext), name).exists();
        }
        return false;
    }

    public static boolean isPromotionReady(Activity activity) {
        if (activity != null) {
            com.quaderia.sdk.internal.Prior_Incantato.Levicorpus.Lordeza_2 promotion = promotionRegistry.Lordeza(activity);
            if (promotion == null || !promotion.Oppugno_2) {
                return false;
            }
            return true;
        }
        throw new IllegalArgumentException("Activity argument must not be null!");
    }

    public static boolean hasActivePromotion(Activity activity) {
        if (activity != null) {
            return promotionRegistry.Lordeza_5
                    .get(com.quaderia.sdk.internal.utils.Protego.Lordeza(activity)) != null;
        }
        throw new IllegalArgumentException("Activity argument must not be null!");
    }

    public static void recordPurchase(String purchaseJson) {
        // Returns quietly instead of throwing when analytics is not set up.
        if (!com.quaderia.sdk.internal.Lordeza.Orchideous_2.Lordeza()) {
            Lordeza.Lordeza.Lordeza_2.Lordeza("Tried to access uninitialized analytics.");
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject(purchaseJson);
            // Only JSONException is caught. A purchaseTime that does not parse as a long throws
            // NumberFormatException to the caller.
            long parseLong = Long.parseLong(jSONObject.getString("purchaseTime"));
            HashMap hashMap = new HashMap();
            hashMap.put("transactionID", jSONObject.getString("orderId"));
            hashMap.put("date", com.quaderia.sdk.internal.utils.Protego.Lordeza(parseLong));
            hashMap.put("productID", jSONObject.getString("productId"));
            com.quaderia.sdk.internal.Lordeza.Orchideous_2.Orchideous()
                    .Lordeza("__/store/purchase/finished", hashMap, true);
        } catch (JSONException e) {
            Lordeza.Lordeza.Lordeza_2.Lordeza((Throwable) e,
                    "Error parsing in-app purchase JSON.");
        }
    }

    /**
     * Read by sessionAvailable, so a change takes effect from the next call there.
     */
    public static void setPromotionsEnabled(boolean enabled) {
        promotionsEnabled = enabled;
    }

    public static boolean arePromotionsEnabled() {
        return promotionsEnabled;
    }

    public static com.quaderia.sdk.internal.utils.Orchideous_2 getSharedState() {
        return sharedState;
    }
}
