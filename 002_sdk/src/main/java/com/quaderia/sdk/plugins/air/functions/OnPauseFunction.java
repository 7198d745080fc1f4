/*
 * Passes a pause notification from ActionScript to Xplode.onPause with the context's activity,
 * then returns null.
 */
package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.Xplode;

public class OnPauseFunction
  implements FREFunction
{
  public FREObject call(FREContext context, FREObject[] args)
  {
    Xplode.onPause(context.getActivity());
    return null;
  }
}
