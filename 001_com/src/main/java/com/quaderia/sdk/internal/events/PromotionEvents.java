/*
 * Defines the payload types that SDK code posts on EventBus, one nested class per kind of
 * promotion, dock, video, media or badge event. Most of them hold a breakpoint name in a final
 * field set by the constructor, while some hold weak context references, JSON data, a request
 * object, or nothing at all. A multi-breakpoint load posts one BreakpointEvent per returned
 * breakpoint and then a single BreakpointsLoadedEvent. Subscribers can tie those events together
 * by the shared context reference and the breakpoint names. The nested classes are static, so any
 * caller can create them without a PromotionEvents instance.
 */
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
        /**
         * LoadMultiPromotion passes its activityContext here, which is a null field rather than an
         * empty WeakReference when the request was built with a non-Activity context, so readers
         * must check the reference itself for null before calling get().
         */
        public final WeakReference activity;
        /**
         * LoadMultiPromotion passes its application-context reference here, so this reference
         * itself is always non-null when built there, unlike activity.
         */
        public final WeakReference context;
        /**
         * When built by LoadMultiPromotion, this holds the Integer priority from its request map
         * for that name, or 1 when the server returned a breakpoint the map did not contain; for
         * example, a map {"home": 3} and a response with "home" and "menu" give 3 and 1.
         */
        public final int loadReason;
        /**
         * As built by LoadMultiPromotion, this is null when the response entry is not a JSON
         * object, and "" when the entry is an object without a "promotion" field;
         * breakpointSettings follows the same rule.
         */
        public final String promotion;
        public final String tag;
        public final String breakpoint;
        public final String breakpointSettings;

        /**
         * Sets tag to "". The last three arguments are all Strings and come as name, settings,
         * promotion, so swapping them still compiles.
         */
        public BreakpointEvent(int loadReason, WeakReference context, WeakReference activity, String name, String breakpointSettings, String promotion) {
            this(loadReason, context, activity, "", name, breakpointSettings, promotion);
        }

        public BreakpointEvent(int loadReason, WeakReference context, WeakReference activity, String tag, String name, String breakpointSettings, String promotion) {
            this.loadReason = loadReason;
            this.activity = activity;
            this.tag = tag;
            // The name parameter is stored here, since this class has no field called name.
            this.breakpoint = name;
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
        /**
         * For example, a request map whose hashCode is 42 gives "load_multi_promotion_42", and a
         * null map gives just "load_multi_promotion".
         */
        public final String key;
        public final WeakReference context;

        public BreakpointsLoadedEvent(String key, List names, WeakReference context) {
            this.key = key;
            this.names = names;
            this.context = context;
        }
    }

    public static final class BadgeUpdatedEvent {
        /**
         * Only the reference is kept, so any later change to the JSONObject is also seen by
         * subscribers.
         */
        public final JSONObject badge;

        public BadgeUpdatedEvent(JSONObject badge) {
            this.badge = badge;
        }
    }

    /**
     * This event and the similar ones below carry only the breakpoint name, so a listener pairs a
     * start event with its finished event by comparing names.
     */
    public static final class PromotionOpenStartEvent {
        public final String breakpoint;

        public PromotionOpenStartEvent(String breakpoint) {
            this.breakpoint = breakpoint;
        }
    }

    public static final class PromotionOpenFinishedEvent {
        public final String breakpoint;

        public PromotionOpenFinishedEvent(String breakpoint) {
            this.breakpoint = breakpoint;
        }
    }

    public static final class PromotionCloseStartEvent {
        public final String breakpoint;

        public PromotionCloseStartEvent(String breakpoint) {
            this.breakpoint = breakpoint;
        }
    }

    public static final class PromotionLoadFailedEvent {
        public final String message;
        public final String key;
        public final int status;

        /**
         * The last argument goes to message and the first to key. This differs from the field
         * declaration order.
         */
        public PromotionLoadFailedEvent(String key, int status, String message) {
            this.key = key;
            this.status = status;
            this.message = message;
        }
    }

    public static final class PromotionClosedEvent {
        public final String breakpoint;

        public PromotionClosedEvent(String breakpoint) {
            this.breakpoint = breakpoint;
        }
    }

    public static final class PromotionLoadStartEvent {
        public final String breakpoint;

        public PromotionLoadStartEvent(String breakpoint) {
            this.breakpoint = breakpoint;
        }
    }

    public static final class DockShowStartEvent {
        public final String breakpoint;

        public DockShowStartEvent(String breakpoint) {
            this.breakpoint = breakpoint;
        }
    }

    public static final class DockShowFinishedEvent {
        public final String breakpoint;

        public DockShowFinishedEvent(String breakpoint) {
            this.breakpoint = breakpoint;
        }
    }

    /**
     * Not final and not set by any constructor, so it stays null until assigned.
     */
    public static final class PromotionPresentCancelledEvent {
        /**
         * Subscribers must null-check this before using it.
         */
        public String breakpoint;
    }

    public static final class DockHideStartEvent {
        public final String breakpoint;

        public DockHideStartEvent(String breakpoint) {
            this.breakpoint = breakpoint;
        }
    }

    public static final class DockHideFinishedEvent {
        public final String breakpoint;

        public DockHideFinishedEvent(String breakpoint) {
            this.breakpoint = breakpoint;
        }
    }

    public static final class VideoStartEvent {
        public final String breakpoint;

        public VideoStartEvent(String breakpoint) {
            this.breakpoint = breakpoint;
        }
    }

    public static final class VideoFinishedEvent {
        public final String breakpoint;

        public VideoFinishedEvent(String breakpoint) {
            this.breakpoint = breakpoint;
        }
    }

    public static final class VideoAbortedEvent {
        public final String breakpoint;

        public VideoAbortedEvent(String breakpoint) {
            this.breakpoint = breakpoint;
        }
    }

    public static final class PromotionClickedEvent {
        public final String breakpoint;

        public PromotionClickedEvent(String breakpoint) {
            this.breakpoint = breakpoint;
        }
    }

    public static final class MediaContentLoadFailedEvent {
        public final WeakReference context;
        public final String breakpoint;
        public final String url;
        /**
         * Both values are stored exactly as given, and nothing here ties retryCount to retryable.
         */
        public final boolean retryable;
        public final int retryCount;

        /**
         * The parameter order differs from the declared fields: retryCount comes after context,
         * then come breakpoint, url and retryable, as in the fields.
         */
        public MediaContentLoadFailedEvent(WeakReference context, int retryCount, String breakpoint, String url, boolean retryable) {
            this.breakpoint = breakpoint;
            this.url = url;
            this.retryable = retryable;
            this.retryCount = retryCount;
            this.context = context;
        }
    }

    public static final class PromotionPresentFailedEvent {
        public final String breakpoint;
        /**
         * Gives the failure cause as a PromotionPresentFailedReason value, so listeners can switch
         * on it without parsing the message text.
         */
        public final PromotionPresentFailedReason reason;

        public PromotionPresentFailedEvent(String breakpoint, PromotionPresentFailedReason reason) {
            this.breakpoint = breakpoint;
            this.reason = reason;
        }
    }

    /**
     * Carries no data, so a subscriber reacts to the event type alone; the same holds for the
     * other empty event classes below.
     */
    public static final class MediaDownloadStartedEvent {
    }

    public static final class MediaContentLoadedEvent {
        private final WeakReference context;
        public final String breakpoint;
        public final String path;
        public final String url;

        /**
         * Fields follow argument order, breakpoint comes first and url comes last. The context
         * stays private.
         */
        public MediaContentLoadedEvent(WeakReference context, String breakpoint, String path, String url) {
            this.breakpoint = breakpoint;
            this.path = path;
            this.url = url;
            this.context = context;
        }
    }

    public static final class MediaDownloadEnqueuedEvent {
        /**
         * Holds the same MediaDownloadRequest object the poster passed in, so a subscriber sees
         * that request's current state.
         */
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
