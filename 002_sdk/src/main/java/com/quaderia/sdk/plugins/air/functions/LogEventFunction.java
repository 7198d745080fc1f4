/*
 * Logs a named event through XplodePlugin, with the first argument as the name and an optional
 * second argument as the parameter string.
 */
package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.internal.plugin.XplodePlugin;

public class LogEventFunction
  implements FREFunction
{
  public FREObject call(FREContext context, FREObject[] args)
  {
    String parameters = null;
    try
    {
      // A null second element leaves parameters null. With only one element, the index exception
      // reaches the outer handler, so nothing is logged.
      try
      {
        parameters = args[1].getAsString();
      }
      catch (NullPointerException e)
      {
        // parameters are optional
      }
      XplodePlugin.logEvent(args[0].getAsString(), parameters);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
