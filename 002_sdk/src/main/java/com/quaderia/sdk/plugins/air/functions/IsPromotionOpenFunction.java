/*
 * Returns Xplode.isPromotionOpen() as a boolean. ActionScript receives null, not false, when the
 * query or the conversion throws.
 */
package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.Xplode;

public class IsPromotionOpenFunction
  implements FREFunction
{
  public FREObject call(FREContext context, FREObject[] args)
  {
    FREObject object;
    try
    {
      object = FREObject.newObject(Xplode.isPromotionOpen());
      return object;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
