package com.quaderia.sdk;

import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.Incendio;
import com.quaderia.sdk.internal.events.Flipendo;

public class XplodePluginListener extends SimpleXplodeListener
{
    public interface EventListener
    {
        void onSdkInitialized(boolean firstRun);

        void onPromotionEvent(int eventCode, String promoID);
        boolean shouldPresentPromotion(String promoID);
    }

    private EventListener listener;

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

    private XplodePluginListener()
    {
        Incendio.Lordeza().register(this);

        Xplode.addStatusListener(this);
    }

    @Override
    public void onSDKInitialized(boolean firstRun)
    {
        if (listener != null)
            listener.onSdkInitialized(firstRun);
    }

    @Override
    public boolean onPromotionPresent(String promotion)
    {
        if (listener != null && !listener.shouldPresentPromotion(promotion))
            return false;
        else
            return true;
    }

    @Override
    public void onPromotionPresentFailed(String promotion, PromotionPresentFailedReason reason)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionFailLoading.ordinal(), promotion);
    }

    @Override
    public void onPromotionPresentCancelled(String promotion)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionFailLoading.ordinal(), promotion);
    }

    @Subscribe
    public void onPromotionOpenStart(Flipendo.Protego event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionWillOpen.ordinal(), event.Lordeza);
    }

    @Subscribe
    public void onPromotionOpenFinished(Flipendo.Conjunctivitis event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidOpen.ordinal(), event.Lordeza);
    }

    @Subscribe
    public void onPromotionCloseStart(Flipendo.Flipendo_2 event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionWillClose.ordinal(), event.Lordeza);
    }

    @Subscribe
    public void onPromotionClosed(Flipendo.Tergeo event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidClose.ordinal(), event.Lordeza);
    }

    @Subscribe
    public void onPromotionLoadStart(Flipendo.Erecto event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionWillLoad.ordinal(), event.Lordeza);
    }

    @Subscribe
    public void onPromotionLoadFinished(Flipendo.Oppugno event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidLoad.ordinal(), event.Levicorpus);
    }

    @Subscribe
    public void onDockShowStart(Flipendo.Incendio event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionWillShowDock.ordinal(), event.Lordeza);
    }

    @Subscribe
    public void onDockShowFinished(Flipendo.Incarcerous event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidShowDock.ordinal(), event.Lordeza);
    }

    @Subscribe
    public void onDockHideStart(Flipendo.Ennervate event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionWillHideDock.ordinal(), event.Lordeza);
    }

    @Subscribe
    public void onDockHideFinished(Flipendo.Prior_Incantato event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidHideDock.ordinal(), event.Lordeza);
    }

    @Subscribe
    public void onVideoStart(Flipendo.Fidelius event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidStartPlayback.ordinal(), event.Lordeza);
    }

    @Subscribe
    public void onVideoFinished(Flipendo.Locomotor_Mortis event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidFinishPlayback.ordinal(), event.Lordeza);
    }

    @Subscribe
    public void onVideoAborted(Flipendo.Protego_Totalum event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidAbortPlayback.ordinal(), event.Lordeza);
    }

    @Subscribe
    public void onClick(Flipendo.Orchideous event)
    {
        if (listener != null) listener.onPromotionEvent(XplodeNativeListener.NativePromotionEvents.PromotionDidClick.ordinal(), event.Lordeza);
    }

}
