package com.quaderia.sdk.internal.events;

import com.quaderia.sdk.PromotionPresentFailedReason;
import com.quaderia.sdk.internal.network.requests.MediaDownloadRequest;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public final class PromotionEvents {
    /**
     * The result for one breakpoint. The contexts are weak references, so readers must handle
     * get() returning null after collection.
     */
    public static final class BreakpointEvent {
        public final WeakReference activity;
        public final WeakReference context;
        public final int loadReason;
        public final String promotion;
        public final String tag;
        public final String name;
        public final String breakpointSettings;

        /**
         * Sets tag to "". The last three arguments are all Strings and come as name, settings,
         * promotion, so swapping them still compiles.
         */
        public BreakpointEvent(int priority, WeakReference context, WeakReference activity, String name, String breakpointSettings, String promotion) {
            this(priority, context, activity, "", name, breakpointSettings, promotion);
        }

        public BreakpointEvent(int priority, WeakReference context, WeakReference activity, String tag, String name, String breakpointSettings, String promotion) {
            this.loadReason = priority;
            this.activity = activity;
            this.tag = tag;
            this.name = name;
            this.breakpointSettings = breakpointSettings;
            this.promotion = promotion;
            this.context = context;
        }
    }

    /**
     * The names list is stored as given, without a copy. The key matches
     * LoadMultiPromotion.getCacheKey().
     */
    public static final class BreakpointsLoadedEvent {
        private final List names;
        public final String key;
        public final WeakReference context;

        public BreakpointsLoadedEvent(String key, List names, WeakReference context) {
            this.key = key;
            this.names = names;
            this.context = context;
        }
    }

    public static final class BadgeUpdatedEvent {
        public final JSONObject badge;

        public BadgeUpdatedEvent(JSONObject jsonObject) {
            this.badge = jsonObject;
        }
    }

    public static final class PromotionOpenStartEvent {
        public final String breakpoint;

        public PromotionOpenStartEvent(String str) {
            this.breakpoint = str;
        }
    }

    public static final class PromotionOpenFinishedEvent {
        public final String breakpoint;

        public PromotionOpenFinishedEvent(String str) {
            this.breakpoint = str;
        }
    }

    public static final class PromotionCloseStartEvent {
        public final String breakpoint;

        public PromotionCloseStartEvent(String str) {
            this.breakpoint = str;
        }
    }

    public static final class PromotionLoadFailedEvent {
        public final String message;
        public final String key;
        public final int status;

        /**
         * The last argument goes to Tergeo and the first to Lordeza. This differs from the field
         * declaration order.
         */
        public PromotionLoadFailedEvent(String str, int i, String str2) {
            this.key = str;
            this.status = i;
            this.message = str2;
        }
    }

    public static final class PromotionClosedEvent {
        public final String breakpoint;

        public PromotionClosedEvent(String str) {
            this.breakpoint = str;
        }
    }

    public static final class PromotionLoadStartEvent {
        public final String breakpoint;

        public PromotionLoadStartEvent(String str) {
            this.breakpoint = str;
        }
    }

    public static final class DockShowStartEvent {
        public final String breakpoint;

        public DockShowStartEvent(String str) {
            this.breakpoint = str;
        }
    }

    public static final class DockShowFinishedEvent {
        public final String breakpoint;

        public DockShowFinishedEvent(String str) {
            this.breakpoint = str;
        }
    }

    /**
     * Not final and not set by any constructor, so it stays null until assigned.
     */
    public static final class PromotionPresentCancelledEvent {
        public String breakpoint;
    }

    public static final class DockHideStartEvent {
        public final String breakpoint;

        public DockHideStartEvent(String str) {
            this.breakpoint = str;
        }
    }

    public static final class DockHideFinishedEvent {
        public final String breakpoint;

        public DockHideFinishedEvent(String str) {
            this.breakpoint = str;
        }
    }

    public static final class VideoStartEvent {
        public final String breakpoint;

        public VideoStartEvent(String str) {
            this.breakpoint = str;
        }
    }

    public static final class VideoFinishedEvent {
        public final String breakpoint;

        public VideoFinishedEvent(String str) {
            this.breakpoint = str;
        }
    }

    public static final class VideoAbortedEvent {
        public final String breakpoint;

        public VideoAbortedEvent(String str) {
            this.breakpoint = str;
        }
    }

    public static final class PromotionClickedEvent {
        public final String breakpoint;

        public PromotionClickedEvent(String str) {
            this.breakpoint = str;
        }
    }

    public static final class MediaContentLoadFailedEvent {
        public final WeakReference context;
        public final String breakpoint;
        public final String url;
        public final boolean retryable;
        public final int retryCount;

        /**
         * The field names do not follow the parameters: requestCodeId goes to Levicorpus,
         * promotionDef to Orchideous, appId to Tergeo, and streaming to Flipendo.
         */
        public MediaContentLoadFailedEvent(WeakReference weakReference, int requestCodeId, String promotionDef, String appId, boolean streaming) {
            this.breakpoint = promotionDef;
            this.url = appId;
            this.retryable = streaming;
            this.retryCount = requestCodeId;
            this.context = weakReference;
        }
    }

    public static final class PromotionPresentFailedEvent {
        public final String breakpoint;
        public final PromotionPresentFailedReason reason;

        public PromotionPresentFailedEvent(String str, PromotionPresentFailedReason promotionPresentFailedReason) {
            this.breakpoint = str;
            this.reason = promotionPresentFailedReason;
        }
    }

    public static final class MediaDownloadStartedEvent {
    }

    public static final class MediaContentLoadedEvent {
        private final WeakReference context;
        public final String breakpoint;
        public final String path;
        public final String url;

        /**
         * url goes to Lordeza, promotionDef to Orchideous and packageName to Tergeo. The context
         * stays private.
         */
        public MediaContentLoadedEvent(WeakReference context, String url, String promotionDef, String packageName) {
            this.breakpoint = url;
            this.path = promotionDef;
            this.url = packageName;
            this.context = context;
        }
    }

    public static final class MediaDownloadEnqueuedEvent {
        public final MediaDownloadRequest request;

        public MediaDownloadEnqueuedEvent(MediaDownloadRequest request) {
            this.request = request;
        }
    }

    public static final class DismissTimerFinishedEvent {
    }

    public static final class DismissPromotionEvent {
    }
}
