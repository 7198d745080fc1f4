/*
 * Exposes the native side of the extension to ActionScript. getFunctions returns a table from call
 * names to FREFunction handlers, and the AIR runtime uses it to route each named call. Most
 * handlers forward to the Xplode SDK using the context's activity, while a few read the static
 * fields of XplodeExtension. The context keeps no state of its own, and dispose does nothing.
 */
package com.quaderia.sdk.plugins.air;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.quaderia.sdk.plugins.air.functions.AllowedOrientationsFunction;
import com.quaderia.sdk.plugins.air.functions.AppHandleFunction;
import com.quaderia.sdk.plugins.air.functions.AppSecretFunction;
import com.quaderia.sdk.plugins.air.functions.CachePromotionFunction;
import com.quaderia.sdk.plugins.air.functions.DismissPromotionFunction;
import com.quaderia.sdk.plugins.air.functions.HidePromotionDockFunction;
import com.quaderia.sdk.plugins.air.functions.InitializeFunction;
import com.quaderia.sdk.plugins.air.functions.IsCurrentDeviceSupportedFunction;
import com.quaderia.sdk.plugins.air.functions.IsInitializedFunction;
import com.quaderia.sdk.plugins.air.functions.IsPromotionCachedFunction;
import com.quaderia.sdk.plugins.air.functions.IsPromotionDockVisibleFunction;
import com.quaderia.sdk.plugins.air.functions.IsPromotionOpenFunction;
import com.quaderia.sdk.plugins.air.functions.LogEventFunction;
import com.quaderia.sdk.plugins.air.functions.OnPauseFunction;
import com.quaderia.sdk.plugins.air.functions.OnResumeFunction;
import com.quaderia.sdk.plugins.air.functions.PresentPromotionFunction;
import com.quaderia.sdk.plugins.air.functions.RegisterForPushNotificationsFunction;
import com.quaderia.sdk.plugins.air.functions.RemovePromotionDockFunction;
import com.quaderia.sdk.plugins.air.functions.SetAllowedOrientationsFunction;
import com.quaderia.sdk.plugins.air.functions.SetupPromotionDockFunction;
import com.quaderia.sdk.plugins.air.functions.ShowPromotionDockFunction;
import com.quaderia.sdk.plugins.air.functions.StubFunction;

import java.util.HashMap;
import java.util.Map;

public class XplodeExtensionContext extends FREContext
{
  /**
   * Builds a new HashMap on each call, so every call yields fresh handler instances. The keys must
   * match the names used on the ActionScript side exactly, and a repeated key would silently
   * replace the earlier handler.
   */
  public Map<String, FREFunction> getFunctions()
  {
    Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
    // XPL_initialize writes the handle and secret into XplodeExtension, and XPL_appHandle and
    // XPL_appSecret read them back from there.
    functions.put("XPL_initialize", new InitializeFunction());
    functions.put("XPL_appHandle", new AppHandleFunction());
    functions.put("XPL_appSecret", new AppSecretFunction());
    functions.put("XPL_isInitialized", new IsInitializedFunction());
    // Two names, this one and XPL_handlePushNotificationPayload, share StubFunction instead of a
    // dedicated handler.
    functions.put("XPL_initializationError", new StubFunction());
    functions.put("XPL_isCurrentDeviceSupported", new IsCurrentDeviceSupportedFunction());
    functions.put("XPL_cachePromotion", new CachePromotionFunction());
    functions.put("XPL_presentPromotion", new PresentPromotionFunction());
    functions.put("XPL_isPromotionCached", new IsPromotionCachedFunction());
    functions.put("XPL_isPromotionOpen", new IsPromotionOpenFunction());
    functions.put("XPL_isPromotionDockVisible", new IsPromotionDockVisibleFunction());
    functions.put("XPL_setupPromotionDock", new SetupPromotionDockFunction());
    functions.put("XPL_dismissPromotion", new DismissPromotionFunction());
    functions.put("XPL_removePromotionDock", new RemovePromotionDockFunction());
    functions.put("XPL_showPromotionDock", new ShowPromotionDockFunction());
    functions.put("XPL_hidePromotionDock", new HidePromotionDockFunction());
    functions.put("XPL_logEvent", new LogEventFunction());
    // These forward lifecycle changes only when the ActionScript side calls them, passing the
    // context's activity to Xplode.onResume and Xplode.onPause.
    functions.put("XPL_onResume", new OnResumeFunction());
    functions.put("XPL_onPause", new OnPauseFunction());
    // The getter returns the static int XplodeExtension.orientation.
    functions.put("XPL_allowedOrientations", new AllowedOrientationsFunction());
    functions.put("XPL_setAllowedOrientations", new SetAllowedOrientationsFunction());
    functions.put("XPL_registerForPushNotifications", new RegisterForPushNotificationsFunction());
    functions.put("XPL_handlePushNotificationPayload", new StubFunction());
    return functions;
  }

  public void dispose()
  {
  }
}
