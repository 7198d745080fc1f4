package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.Xplode;

public class HidePromotionDockFunction
  implements FREFunction
{
  public FREObject call(FREContext context, FREObject[] args)
  {
    // No caller argument is read. The 1 is always passed as is.
    Xplode.hidePromotionDock(context.getActivity(), 1);
    return null;
  }
}
