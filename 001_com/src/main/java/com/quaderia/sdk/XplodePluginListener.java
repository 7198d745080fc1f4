/*
 * Forwards SDK status callbacks and promotion events from the event bus to one host-supplied
 * EventListener, turning each into an integer event code plus the breakpoint name. The singleton
 * is created lazily. Its constructor registers it both on the EventBus and as a status listener,
 * so callbacks start arriving at the first getInstance() call, even before any listener is set.
 * Events that arrive while no listener is set are dropped, not queued. Event codes are ordinals of
 * XplodeNativeListener.NativePromotionEvents, so the receiving side must decode them by that
 * enum's declaration order.
 */
package com.quaderia.sdk;

import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.events.PromotionEvents;

public class XplodePluginListener extends SimpleXplodeListener
{
    /**
     * Contract for the host side. onPromotionEvent gets an ordinal of NativePromotionEvents rather
     * than the enum itself, so reordering that enum changes the numbers the listener sees.
     */
    public interface EventListener
    {
        void onSdkInitialized(boolean success);

        void onPromotionEvent(int eventCode, String breakpoint);
        /**
         * Returning false vetoes showing a promotion at that breakpoint; see onPromotionPresent.
         */
        boolean shouldPresentPromotion(String breakpoint);
    }

    /**
     * Single receiver for all forwarded callbacks; null means events are discarded.
     */
    private EventListener listener;

    /**
     * Created on the first getInstance() call, under the class lock held by the synchronized
     * getter.
     */
    private static XplodePluginListener instance = null;

    public static synchronized XplodePluginListener getInstance()
    {
        if (instance == null)
        {
            instance = new XplodePluginListener();
        }
        return instance;
    }

    public EventListener getListener()
    {
        return listener;
    }

    public void setListener(EventListener listener)
    {
        this.listener = listener;
    }

    /**
     * Private, so only getInstance() creates the object and the bus and status registrations
     * happen once. A second instance would receive and forward every event twice.
     */
    private XplodePluginListener()
    {
        EventBus.getInstance().register(this);

        Xplode.addStatusListener(this);
    }

    @Override
    public void onSDKInitialized(boolean success)
    {
        if (listener != null)
            listener.onSdkInitialized(success);
    }

    /**
     * Presentation is allowed by default. Only an explicit false from a set listener blocks it, so
     * with no listener every promotion is shown.
     */
    @Override
    public boolean onPromotionPresent(String breakpoint)
    {
        if (listener != null && !listener.shouldPresentPromotion(breakpoint))
            return false;
        else
            return true;
    }

    /**
     * The failure reason is not passed on; the listener learns only PromotionFailLoading and the
     * breakpoint.
     */
    @Override
    public void onPromotionPresentFailed(String breakpoint, PromotionPresentFailedReason reason)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionFailLoading.ordinal(), breakpoint);
    }

    /**
     * Reports the same PromotionFailLoading code as a failed presentation, so the listener cannot
     * tell a cancellation from a failure.
     */
    @Override
    public void onPromotionPresentCancelled(String breakpoint)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionFailLoading.ordinal(), breakpoint);
    }

    @Subscribe
    public void onPromotionOpenStart(PromotionEvents.PromotionOpenStartEvent event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionWillOpen.ordinal(), event.breakpoint);
    }

    @Subscribe
    public void onPromotionOpenFinished(PromotionEvents.PromotionOpenFinishedEvent event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidOpen.ordinal(), event.breakpoint);
    }

    @Subscribe
    public void onPromotionCloseStart(PromotionEvents.PromotionCloseStartEvent event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionWillClose.ordinal(), event.breakpoint);
    }

    @Subscribe
    public void onPromotionClosed(PromotionEvents.PromotionClosedEvent event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidClose.ordinal(), event.breakpoint);
    }

    @Subscribe
    public void onPromotionLoadStart(PromotionEvents.PromotionLoadStartEvent event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionWillLoad.ordinal(), event.breakpoint);
    }

    @Subscribe
    public void onPromotionLoadFinished(PromotionEvents.BreakpointEvent event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidLoad.ordinal(), event.breakpoint);
    }

    @Subscribe
    public void onDockShowStart(PromotionEvents.DockShowStartEvent event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionWillShowDock.ordinal(), event.breakpoint);
    }

    @Subscribe
    public void onDockShowFinished(PromotionEvents.DockShowFinishedEvent event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidShowDock.ordinal(), event.breakpoint);
    }

    @Subscribe
    public void onDockHideStart(PromotionEvents.DockHideStartEvent event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionWillHideDock.ordinal(), event.breakpoint);
    }

    @Subscribe
    public void onDockHideFinished(PromotionEvents.DockHideFinishedEvent event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidHideDock.ordinal(), event.breakpoint);
    }

    @Subscribe
    public void onVideoStart(PromotionEvents.VideoStartEvent event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidStartPlayback.ordinal(), event.breakpoint);
    }

    @Subscribe
    public void onVideoFinished(PromotionEvents.VideoFinishedEvent event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidFinishPlayback.ordinal(), event.breakpoint);
    }

    @Subscribe
    public void onVideoAborted(PromotionEvents.VideoAbortedEvent event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidAbortPlayback.ordinal(), event.breakpoint);
    }

    @Subscribe
    public void onClick(PromotionEvents.PromotionClickedEvent event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidClick.ordinal(), event.breakpoint);
    }

}
