/*
 * Returns whether the SDK holds a cached promotion for the breakpoint named in the first argument.
 * A missing argument or any exception yields null rather than false.
 */
package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.Xplode;

public class IsPromotionCachedFunction
  implements FREFunction
{
  public FREObject call(FREContext context, FREObject[] args)
  {
    FREObject object;
    try
    {
      object = FREObject.newObject(Xplode.isPromotionCached(args[0].getAsString()));
      return object;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
