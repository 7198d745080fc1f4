package com.quaderia.sdk;

import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.Incendio;
import com.quaderia.sdk.internal.events.Flipendo;

/**
 * Forwards Xplode listener callbacks and promotion events to native code. Besides the
 * {@link XplodeListener} callbacks it handles these events:
 * <p>
 * <ul>
 * <li> {@link #onVideoStart(Flipendo.Fidelius)}
 * <li> {@link #onVideoFinished(Flipendo.Locomotor_Mortis)}
 * <li> {@link #onVideoAborted(Flipendo.Protego_Totalum)}
 * <li> {@link #onClick(Flipendo.Orchideous)}
 * <li> {@link #onPromotionOpenStart(Flipendo.Protego)}
 * <li> {@link #onPromotionOpenFinished(Flipendo.Conjunctivitis)}
 * <li> {@link #onPromotionCloseStart(Flipendo.Flipendo_2)}
 * <li> {@link #onPromotionClosed(Flipendo.Tergeo)}
 * <li> {@link #onPromotionLoadStart(Flipendo.Erecto)}
 * <li> {@link #onPromotionLoadFinished(Flipendo.Oppugno)}
 * <li> {@link #onDockShowStart(Flipendo.Incendio)}
 * <li> {@link #onDockShowFinished(Flipendo.Incarcerous)}
 * <li> {@link #onDockHideStart(Flipendo.Ennervate)}
 * <li> {@link #onDockHideFinished(Flipendo.Prior_Incantato)}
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
         * Native code receives ordinal() values, so declaration order is the contract. For
         * example, PromotionFailLoading is 6 and PromotionDidClick is 14. Inserting or reordering
         * constants changes the numbers native code sees.
         */
        PromotionWillOpen,
        PromotionDidOpen,
        PromotionWillClose,
        PromotionDidClose,
        PromotionWillLoad,
        PromotionDidLoad,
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
     * Guarded by the class lock taken in registerNativeListener.
     */
    private static XplodeNativeListener instance = null;

    /**
     * Creates the single native listener, if not created yet, which registers itself for the
     * SDK callbacks and events.
     */
    public static synchronized void registerNativeListener() {
        // Repeated calls keep the first instance, so listeners are registered only once. The debug
        // line is still logged on every call.
        if (instance == null) {
            instance = new XplodeNativeListener();
        }

        com.quaderia.sdk.internal.log.Lordeza_2.Lordeza("Native listener registered.");
    }

    private static native void sdkInitialized(boolean canShowPromotions);

    private static native boolean promotionPresent(String breakpoint);

    private static native void promotionFailed(String breakpoint);

    private static native void promotionCancelled(String breakpoint);

    private static native void promotionClosed(String breakpoint);

    private static native void promotionNativeEvent(String breakpoint, int ordinal);

    /**
     * Private, so only registerNativeListener creates an instance. The constructor registers this
     * for both status callbacks and Incendio events before construction finishes.
     */
    private XplodeNativeListener() {
        Xplode.addStatusListener(this);
        Incendio.Lordeza().register(this);
    }

    @Override
    public void onSDKInitialized(boolean knownBreakpoints) {
        sdkInitialized(knownBreakpoints);
    }

    @Override
    public boolean onPromotionPresent(String breakpoint) {
        // The native return value becomes this listener's answer for the presentation.
        return promotionPresent(breakpoint);
    }

    @Override
    public void onPromotionPresentFailed(String breakpoint, PromotionPresentFailedReason reason) {
        // Failed and cancelled both send PromotionFailLoading. Native code can tell them apart
        // only through promotionFailed versus promotionCancelled.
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
        // Tergeo event.
        promotionClosed(breakpoint);
    }

    @Subscribe
    public void onPromotionOpenStart(Flipendo.Protego event) {
        dispatchPromotionNativeEvent(event.Lordeza,
                NativePromotionEvents.PromotionWillOpen.ordinal());
    }

    @Subscribe
    public void onPromotionOpenFinished(Flipendo.Conjunctivitis event) {
        dispatchPromotionNativeEvent(event.Lordeza,
                NativePromotionEvents.PromotionDidOpen.ordinal());
    }

    @Subscribe
    public void onPromotionCloseStart(Flipendo.Flipendo_2 event) {
        dispatchPromotionNativeEvent(event.Lordeza,
                NativePromotionEvents.PromotionWillClose.ordinal());
    }

    @Subscribe
    public void onPromotionClosed(Flipendo.Tergeo event) {
        dispatchPromotionNativeEvent(event.Lordeza,
                NativePromotionEvents.PromotionDidClose.ordinal());
    }

    @Subscribe
    public void onPromotionLoadStart(Flipendo.Erecto event) {
        dispatchPromotionNativeEvent(event.Lordeza,
                NativePromotionEvents.PromotionWillLoad.ordinal());
    }

    @Subscribe
    public void onPromotionLoadFinished(Flipendo.Oppugno event) {
        // This event type carries its breakpoint in Levicorpus, not Lordeza.
        dispatchPromotionNativeEvent(event.Levicorpus,
                NativePromotionEvents.PromotionDidLoad.ordinal());
    }

    @Subscribe
    public void onDockShowStart(Flipendo.Incendio event) {
        dispatchPromotionNativeEvent(event.Lordeza,
                NativePromotionEvents.PromotionWillShowDock.ordinal());
    }

    @Subscribe
    public void onDockShowFinished(Flipendo.Incarcerous event) {
        dispatchPromotionNativeEvent(event.Lordeza,
                NativePromotionEvents.PromotionDidShowDock.ordinal());
    }

    @Subscribe
    public void onDockHideStart(Flipendo.Ennervate event) {
        dispatchPromotionNativeEvent(event.Lordeza,
                NativePromotionEvents.PromotionWillHideDock.ordinal());
    }

    @Subscribe
    public void onDockHideFinished(Flipendo.Prior_Incantato event) {
        dispatchPromotionNativeEvent(event.Lordeza,
                NativePromotionEvents.PromotionDidHideDock.ordinal());
    }

    @Subscribe
    public void onVideoStart(Flipendo.Fidelius event) {
        dispatchPromotionNativeEvent(event.Lordeza,
                NativePromotionEvents.PromotionDidStartPlayback.ordinal());
    }

    @Subscribe
    public void onVideoFinished(Flipendo.Locomotor_Mortis event) {
        dispatchPromotionNativeEvent(event.Lordeza,
                NativePromotionEvents.PromotionDidFinishPlayback.ordinal());
    }

    @Subscribe
    public void onVideoAborted(Flipendo.Protego_Totalum event) {
        dispatchPromotionNativeEvent(event.Lordeza,
                NativePromotionEvents.PromotionDidAbortPlayback.ordinal());
    }

    @Subscribe
    public void onClick(Flipendo.Orchideous event) {
        dispatchPromotionNativeEvent(event.Lordeza,
                NativePromotionEvents.PromotionDidClick.ordinal());
    }

    /**
     * The native call is queued, not made on the caller's stack, so it runs after the callback
     * returns. Events reach native code in dispatch order.
     */
    private static void dispatchPromotionNativeEvent(final String breakpoint, final int event) {
        com.quaderia.sdk.internal.utils.tasks.Flipendo.Lordeza().Orchideous(new Runnable() {
            @Override
            public final void run() {
                com.quaderia.sdk.internal.log.Lordeza_2.Lordeza("Dispatching event " + event +
                        " for breakpoint " + breakpoint);
                promotionNativeEvent(breakpoint, event);
            }
        });
    }
}
