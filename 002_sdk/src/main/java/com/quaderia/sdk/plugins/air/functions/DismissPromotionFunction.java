/*
 * Tells the SDK to dismiss the open promotion. It reads no arguments, always returns null and
 * catches nothing.
 */
package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.Xplode;

public class DismissPromotionFunction
  implements FREFunction
{
  public FREObject call(FREContext context, FREObject[] args)
  {
    Xplode.dismissPromotion();
    return null;
  }
}
