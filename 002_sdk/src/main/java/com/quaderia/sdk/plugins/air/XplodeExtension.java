/*
 * Bridges Xplode SDK promotion callbacks to an AIR application. The runtime calls initialize,
 * which installs an event listener on the XplodePluginListener singleton, and createContext, which
 * builds the XplodeExtensionContext and keeps it. The listener turns each promotion event into a
 * JSON payload and dispatches it through that stored context, so createContext must have run
 * before the first event arrives. The public static fields are shared state read by the handlers
 * in the functions package, and InitializeFunction writes appHandle and appSecret.
 */
package com.quaderia.sdk.plugins.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.quaderia.sdk.XplodeNativeListener;
import com.quaderia.sdk.XplodePluginListener;

import org.json.JSONException;
import org.json.JSONObject;

public class XplodeExtension
  implements FREExtension
{
  public static String appHandle;
  public static String appSecret;
  public static int orientation;
  private FREContext context;
  private XplodePluginListener.EventListener eventListener = new XplodePluginListener.EventListener()
  {
    public void onSdkInitialized(boolean success)
    {
    }

    // Always true, so every breakpoint is allowed to present.
    public boolean shouldPresentPromotion(String breakpoint)
    {
      return true;
    }

    public void onPromotionEvent(int eventType, String breakpoint)
    {
      try
      {
        JSONObject payload = new JSONObject();
        payload.put("breakpoint", breakpoint);
        String name = null;
        boolean readyToPresent = false;
        // These are independent ifs rather than else-if, but enum ordinals are distinct, so at
        // most one matches. The mapping relies on the int sent in being the ordinal of
        // NativePromotionEvents.
        if (eventType == XplodeNativeListener.NativePromotionEvents.PromotionWillOpen.ordinal())
          name = "willOpen";
        if (eventType == XplodeNativeListener.NativePromotionEvents.PromotionDidOpen.ordinal())
          name = "didOpen";
        if (eventType == XplodeNativeListener.NativePromotionEvents.PromotionWillClose.ordinal())
          name = "willClose";
        if (eventType == XplodeNativeListener.NativePromotionEvents.PromotionDidClose.ordinal())
          name = "didClose";
        if (eventType == XplodeNativeListener.NativePromotionEvents.PromotionWillLoad.ordinal())
          name = "willLoad";
        if (eventType == XplodeNativeListener.NativePromotionEvents.PromotionDidLoad.ordinal())
        {
          name = "didLoad";
          // Only the load-finished event marks the promotion ready to present; every other event
          // reports false.
          readyToPresent = true;
        }
        if (eventType == XplodeNativeListener.NativePromotionEvents.PromotionWillShowDock.ordinal())
          name = "willShowDock";
        if (eventType == XplodeNativeListener.NativePromotionEvents.PromotionDidShowDock.ordinal())
          name = "didShowDock";
        if (eventType == XplodeNativeListener.NativePromotionEvents.PromotionWillHideDock.ordinal())
          name = "willHideDock";
        if (eventType == XplodeNativeListener.NativePromotionEvents.PromotionDidHideDock.ordinal())
          name = "didHideDock";
        if (eventType == XplodeNativeListener.NativePromotionEvents.PromotionDidStartPlayback.ordinal())
          name = "didStartPlayback";
        if (eventType == XplodeNativeListener.NativePromotionEvents.PromotionDidFinishPlayback.ordinal())
          name = "didFinishPlayback";
        if (eventType == XplodeNativeListener.NativePromotionEvents.PromotionDidAbortPlayback.ordinal())
          name = "didAbortPlayback";
        if (eventType == XplodeNativeListener.NativePromotionEvents.PromotionDidClick.ordinal())
          name = "didClick";
        // An eventType that matches no constant leaves name null, which concatenation renders as
        // text, giving com.quaderia.promotions.notification.null.
        payload.put("__name", "com.quaderia.promotions.notification." + name);
        payload.put("isReadyToPresent", readyToPresent);
        // Delivered asynchronously to the AIR side, with the JSON text as the code and
        // __promotion_event as the level.
        XplodeExtension.this.context.dispatchStatusEventAsync(payload.toString(), "__promotion_event");
        return;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
  };

  public FREContext createContext(String type)
  {
    // Each call replaces the stored context, so events go to the most recently created one.
    this.context = new XplodeExtensionContext();
    return this.context;
  }

  public void dispose()
  {
  }

  public void initialize()
  {
    XplodePluginListener.getInstance().setListener(this.eventListener);
  }
}
