package com.quaderia.sdk.internal.events;

import com.quaderia.sdk.PromotionPresentFailedReason;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public final class Flipendo {
    /**
     * The result for one breakpoint. The contexts are weak references, so readers must handle
     * get() returning null after collection.
     */
    public static final class Oppugno {
        public final WeakReference Orchideous;
        public final WeakReference Tergeo;
        public final int Lordeza;
        public final String Ennervate;
        public final String Flipendo;
        public final String Levicorpus;
        public final String Prior_Incantato;

        /**
         * Sets tag to "". The last three arguments are all Strings and come as name, settings,
         * promotion, so swapping them still compiles.
         */
        public Oppugno(int priority, WeakReference context, WeakReference activity, String name, String breakpointSettings, String promotion) {
            this(priority, context, activity, "", name, breakpointSettings, promotion);
        }

        public Oppugno(int priority, WeakReference context, WeakReference activity, String tag, String name, String breakpointSettings, String promotion) {
            this.Lordeza = priority;
            this.Orchideous = activity;
            this.Flipendo = tag;
            this.Levicorpus = name;
            this.Prior_Incantato = breakpointSettings;
            this.Ennervate = promotion;
            this.Tergeo = context;
        }
    }

    /**
     * The names list is stored as given, without a copy. The key matches
     * LoadMultiPromotion.getCacheKey().
     */
    public static final class Aparecium {
        private final List names;
        public final String Lordeza;
        public final WeakReference Orchideous;

        public Aparecium(String key, List names, WeakReference context) {
            this.Lordeza = key;
            this.names = names;
            this.Orchideous = context;
        }
    }

    public static final class Obliviate {
        public final JSONObject Lordeza;

        public Obliviate(JSONObject jsonObject) {
            this.Lordeza = jsonObject;
        }
    }

    public static final class Protego {
        public final String Lordeza;

        public Protego(String str) {
            this.Lordeza = str;
        }
    }

    public static final class Conjunctivitis {
        public final String Lordeza;

        public Conjunctivitis(String str) {
            this.Lordeza = str;
        }
    }

    public static final class Flipendo_2 {
        public final String Lordeza;

        public Flipendo_2(String str) {
            this.Lordeza = str;
        }
    }

    public static final class Silencio {
        public final String Tergeo;
        public final String Lordeza;
        public final int Orchideous;

        /**
         * The last argument goes to Tergeo and the first to Lordeza. This differs from the field
         * declaration order.
         */
        public Silencio(String str, int i, String str2) {
            this.Lordeza = str;
            this.Orchideous = i;
            this.Tergeo = str2;
        }
    }

    public static final class Tergeo {
        public final String Lordeza;

        public Tergeo(String str) {
            this.Lordeza = str;
        }
    }

    public static final class Erecto {
        public final String Lordeza;

        public Erecto(String str) {
            this.Lordeza = str;
        }
    }

    public static final class Incendio {
        public final String Lordeza;

        public Incendio(String str) {
            this.Lordeza = str;
        }
    }

    public static final class Incarcerous {
        public final String Lordeza;

        public Incarcerous(String str) {
            this.Lordeza = str;
        }
    }

    /**
     * Not final and not set by any constructor, so it stays null until assigned.
     */
    public static final class Reducio {
        public String Lordeza;
    }

    public static final class Ennervate {
        public final String Lordeza;

        public Ennervate(String str) {
            this.Lordeza = str;
        }
    }

    public static final class Prior_Incantato {
        public final String Lordeza;

        public Prior_Incantato(String str) {
            this.Lordeza = str;
        }
    }

    public static final class Fidelius {
        public final String Lordeza;

        public Fidelius(String str) {
            this.Lordeza = str;
        }
    }

    public static final class Locomotor_Mortis {
        public final String Lordeza;

        public Locomotor_Mortis(String str) {
            this.Lordeza = str;
        }
    }

    public static final class Protego_Totalum {
        public final String Lordeza;

        public Protego_Totalum(String str) {
            this.Lordeza = str;
        }
    }

    public static final class Orchideous {
        public final String Lordeza;

        public Orchideous(String str) {
            this.Lordeza = str;
        }
    }

    public static final class Pack {
        public final WeakReference Lordeza;
        public final String Orchideous;
        public final String Tergeo;
        public final boolean Flipendo;
        public final int Levicorpus;

        /**
         * The field names do not follow the parameters: requestCodeId goes to Levicorpus,
         * promotionDef to Orchideous, appId to Tergeo, and streaming to Flipendo.
         */
        public Pack(WeakReference weakReference, int requestCodeId, String promotionDef, String appId, boolean streaming) {
            this.Orchideous = promotionDef;
            this.Tergeo = appId;
            this.Flipendo = streaming;
            this.Levicorpus = requestCodeId;
            this.Lordeza = weakReference;
        }
    }

    public static final class Scruge {
        public final String Lordeza;
        public final PromotionPresentFailedReason Orchideous;

        public Scruge(String str, PromotionPresentFailedReason promotionPresentFailedReason) {
            this.Lordeza = str;
            this.Orchideous = promotionPresentFailedReason;
        }
    }

    public static final class Sectumsempra {
    }

    public static final class Mobilicorpus {
        private final WeakReference context;
        public final String Lordeza;
        public final String Orchideous;
        public final String Tergeo;

        /**
         * url goes to Lordeza, promotionDef to Orchideous and packageName to Tergeo. The context
         * stays private.
         */
        public Mobilicorpus(WeakReference context, String url, String promotionDef, String packageName) {
            this.Lordeza = url;
            this.Orchideous = promotionDef;
            this.Tergeo = packageName;
            this.context = context;
        }
    }

    public static final class Imperio {
        public final com.quaderia.sdk.internal.network.requests.Levicorpus Lordeza;

        public Imperio(com.quaderia.sdk.internal.network.requests.Levicorpus request) {
            this.Lordeza = request;
        }
    }

    public static final class Lordeza_2 {
    }

    public static final class Levicorpus {
    }
}
