/*
 * Reports the device as supported when its Android API level is 9 or higher.
 */
package com.quaderia.sdk.plugins.air.functions;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsCurrentDeviceSupportedFunction
  implements FREFunction
{
  public FREObject call(FREContext context, FREObject[] args)
  {
    FREObject object;
    try
    {
      // For example, API level 8 gives false, and 9 or any later level gives true.
      boolean supported = Build.VERSION.SDK_INT >= 9;
      object = FREObject.newObject(supported);
      return object;
    }
    catch (FREWrongThreadException e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
