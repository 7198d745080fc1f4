/*
 * Asks the SDK to cache the promotion for the breakpoint named in the first argument, using the
 * context's activity.
 */
package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.Xplode;

public class CachePromotionFunction
  implements FREFunction
{
  public FREObject call(FREContext context, FREObject[] args)
  {
    try
    {
      Xplode.cachePromotion(context.getActivity(), args[0].getAsString());
      return null;
    }
    catch (Exception e)
    {
      // A missing argument or any SDK exception is only printed; the call still returns null.
      e.printStackTrace();
    }
    return null;
  }
}
