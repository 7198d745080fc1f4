package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.PromotionDockAnimation;
import com.quaderia.sdk.Xplode;

public class HidePromotionDockFunction
  implements FREFunction
{
  public FREObject call(FREContext context, FREObject[] args)
  {
    // No caller argument is read. The SLIDE animation is always used here.
    Xplode.hidePromotionDock(context.getActivity(), PromotionDockAnimation.SLIDE);
    return null;
  }
}
