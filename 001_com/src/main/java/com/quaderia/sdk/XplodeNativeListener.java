/*
 * Bridges SDK callbacks to native code. A single instance, created by registerNativeListener, adds
 * itself as an XplodeListener and registers on the EventBus in its constructor. Status callbacks
 * call the matching native method directly on the calling thread. Each EventBus event, and each
 * failure or cancel callback, instead sends a NativePromotionEvents ordinal to
 * promotionNativeEvent through dispatchPromotionNativeEvent, which posts the call with
 * TaskExecutor.runOnUiThread. The native side reads events by ordinal, so the enum order is part
 * of the contract with it.
 */
package com.quaderia.sdk;

import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.utils.tasks.TaskExecutor;

/**
 * Forwards Xplode listener callbacks and promotion events to native code. Besides the
 * {@link XplodeListener} callbacks it handles these events:
 * <p>
 * <ul>
 * <li> {@link #onVideoStart(PromotionEvents.VideoStartEvent)}
 * <li> {@link #onVideoFinished(PromotionEvents.VideoFinishedEvent)}
 * <li> {@link #onVideoAborted(PromotionEvents.VideoAbortedEvent)}
 * <li> {@link #onClick(PromotionEvents.PromotionClickedEvent)}
 * <li> {@link #onPromotionOpenStart(PromotionEvents.PromotionOpenStartEvent)}
 * <li> {@link #onPromotionOpenFinished(PromotionEvents.PromotionOpenFinishedEvent)}
 * <li> {@link #onPromotionCloseStart(PromotionEvents.PromotionCloseStartEvent)}
 * <li> {@link #onPromotionClosed(PromotionEvents.PromotionClosedEvent)}
 * <li> {@link #onPromotionLoadStart(PromotionEvents.PromotionLoadStartEvent)}
 * <li> {@link #onPromotionLoadFinished(PromotionEvents.BreakpointEvent)}
 * <li> {@link #onDockShowStart(PromotionEvents.DockShowStartEvent)}
 * <li> {@link #onDockShowFinished(PromotionEvents.DockShowFinishedEvent)}
 * <li> {@link #onDockHideStart(PromotionEvents.DockHideStartEvent)}
 * <li> {@link #onDockHideFinished(PromotionEvents.DockHideFinishedEvent)}
 * </ul>
 * </p>
 * <p>
 * To use this class, call:
 * <pre><tt>
 * XplodeNativeListener.registerNativeListener()
 * </tt></pre>
 * </p>
 */
public class XplodeNativeListener extends SimpleXplodeListener {
    // Event codes passed to native code as ordinals
    public static enum NativePromotionEvents {
        /**
         * The native side receives ordinal(), so each position is the code: PromotionWillOpen is
         * 0, PromotionFailLoading is 6 and PromotionDidClick is 14. Inserting or reordering
         * constants shifts every later code.
         */
        PromotionWillOpen,
        PromotionDidOpen,
        PromotionWillClose,
        PromotionDidClose,
        PromotionWillLoad,
        PromotionDidLoad,
        /**
         * Sent for both failed and cancelled presentations, so code 6 on its own does not tell the
         * two apart.
         */
        PromotionFailLoading,
        PromotionWillShowDock,
        PromotionDidShowDock,
        PromotionWillHideDock,
        PromotionDidHideDock,
        PromotionDidStartPlayback,
        PromotionDidAbortPlayback,
        PromotionDidFinishPlayback,
        PromotionDidClick
    }

    /**
     * Holds the one registered listener; it is written only inside the synchronized
     * registerNativeListener and no shown code sets it back to null.
     */
    private static XplodeNativeListener instance = null;

    /**
     * Creates the single native listener, if not created yet, which registers itself for the
     * SDK callbacks and events.
     */
    public static synchronized void registerNativeListener() {
        // Only the first call constructs the listener. Later calls skip construction, so it is not
        // added a second time to the status listeners or the EventBus, but they still log the
        // message.
        if (instance == null) {
            instance = new XplodeNativeListener();
        }

        Logger.debug("Native listener registered.");
    }

    /**
     * These are implemented outside Java; calling any of them without a linked native
     * implementation throws UnsatisfiedLinkError.
     */
    private static native void sdkInitialized(boolean canShowPromotions);

    private static native boolean promotionPresent(String breakpoint);

    private static native void promotionFailed(String breakpoint);

    private static native void promotionCancelled(String breakpoint);

    private static native void promotionClosed(String breakpoint);

    private static native void promotionNativeEvent(String breakpoint, int ordinal);

    /**
     * Private, so only registerNativeListener creates an instance. The constructor registers this
     * for both status callbacks and EventBus events before construction finishes.
     */
    private XplodeNativeListener() {
        Xplode.addStatusListener(this);
        EventBus.getInstance().register(this);
    }

    @Override
    public void onSDKInitialized(boolean success) {
        sdkInitialized(success);
    }

    @Override
    public boolean onPromotionPresent(String breakpoint) {
        // The native side's boolean is returned unchanged as this callback's answer to the SDK.
        return promotionPresent(breakpoint);
    }

    @Override
    public void onPromotionPresentFailed(String breakpoint, PromotionPresentFailedReason reason) {
        // promotionFailed runs at once on the calling thread, and the PromotionFailLoading code
        // follows through the UI-thread dispatch; the reason argument is never passed to native
        // code.
        promotionFailed(breakpoint);
        dispatchPromotionNativeEvent(breakpoint,
                NativePromotionEvents.PromotionFailLoading.ordinal());
    }

    @Override
    public void onPromotionPresentCancelled(String breakpoint) {
        promotionCancelled(breakpoint);
        dispatchPromotionNativeEvent(breakpoint,
                NativePromotionEvents.PromotionFailLoading.ordinal());
    }

    @Override
    public void onPromotionClosed(String breakpoint) {
        // Sends no native event code. PromotionDidClose comes from the overload that takes a
        // PromotionClosedEvent instead.
        promotionClosed(breakpoint);
    }

    @Subscribe
    public void onPromotionOpenStart(PromotionEvents.PromotionOpenStartEvent event) {
        dispatchPromotionNativeEvent(event.breakpoint,
                NativePromotionEvents.PromotionWillOpen.ordinal());
    }

    @Subscribe
    public void onPromotionOpenFinished(PromotionEvents.PromotionOpenFinishedEvent event) {
        dispatchPromotionNativeEvent(event.breakpoint,
                NativePromotionEvents.PromotionDidOpen.ordinal());
    }

    @Subscribe
    public void onPromotionCloseStart(PromotionEvents.PromotionCloseStartEvent event) {
        dispatchPromotionNativeEvent(event.breakpoint,
                NativePromotionEvents.PromotionWillClose.ordinal());
    }

    @Subscribe
    public void onPromotionClosed(PromotionEvents.PromotionClosedEvent event) {
        dispatchPromotionNativeEvent(event.breakpoint,
                NativePromotionEvents.PromotionDidClose.ordinal());
    }

    @Subscribe
    public void onPromotionLoadStart(PromotionEvents.PromotionLoadStartEvent event) {
        dispatchPromotionNativeEvent(event.breakpoint,
                NativePromotionEvents.PromotionWillLoad.ordinal());
    }

    /**
     * Unlike the other handlers this one takes the general BreakpointEvent type, and every event
     * the EventBus delivers here is reported as PromotionDidLoad (code 5).
     */
    @Subscribe
    public void onPromotionLoadFinished(PromotionEvents.BreakpointEvent event) {
        dispatchPromotionNativeEvent(event.breakpoint,
                NativePromotionEvents.PromotionDidLoad.ordinal());
    }

    @Subscribe
    public void onDockShowStart(PromotionEvents.DockShowStartEvent event) {
        dispatchPromotionNativeEvent(event.breakpoint,
                NativePromotionEvents.PromotionWillShowDock.ordinal());
    }

    @Subscribe
    public void onDockShowFinished(PromotionEvents.DockShowFinishedEvent event) {
        dispatchPromotionNativeEvent(event.breakpoint,
                NativePromotionEvents.PromotionDidShowDock.ordinal());
    }

    @Subscribe
    public void onDockHideStart(PromotionEvents.DockHideStartEvent event) {
        dispatchPromotionNativeEvent(event.breakpoint,
                NativePromotionEvents.PromotionWillHideDock.ordinal());
    }

    @Subscribe
    public void onDockHideFinished(PromotionEvents.DockHideFinishedEvent event) {
        dispatchPromotionNativeEvent(event.breakpoint,
                NativePromotionEvents.PromotionDidHideDock.ordinal());
    }

    @Subscribe
    public void onVideoStart(PromotionEvents.VideoStartEvent event) {
        dispatchPromotionNativeEvent(event.breakpoint,
                NativePromotionEvents.PromotionDidStartPlayback.ordinal());
    }

    @Subscribe
    public void onVideoFinished(PromotionEvents.VideoFinishedEvent event) {
        dispatchPromotionNativeEvent(event.breakpoint,
                NativePromotionEvents.PromotionDidFinishPlayback.ordinal());
    }

    @Subscribe
    public void onVideoAborted(PromotionEvents.VideoAbortedEvent event) {
        dispatchPromotionNativeEvent(event.breakpoint,
                NativePromotionEvents.PromotionDidAbortPlayback.ordinal());
    }

    @Subscribe
    public void onClick(PromotionEvents.PromotionClickedEvent event) {
        dispatchPromotionNativeEvent(event.breakpoint,
                NativePromotionEvents.PromotionDidClick.ordinal());
    }

    /**
     * The breakpoint and code are captured as final values so the Runnable can send them later on
     * the UI thread. The log shows the numeric code, for example 8 for PromotionDidShowDock.
     */
    private static void dispatchPromotionNativeEvent(final String breakpoint, final int event) {
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                Logger.debug("Dispatching event " + event +
                        " for breakpoint " + breakpoint);
                promotionNativeEvent(breakpoint, event);
            }
        });
    }
}
