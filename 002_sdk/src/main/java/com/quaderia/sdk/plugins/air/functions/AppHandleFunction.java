/*
 * Returns the app handle that InitializeFunction stored in XplodeExtension to ActionScript as a
 * string.
 */
package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.quaderia.sdk.plugins.air.XplodeExtension;

public class AppHandleFunction
  implements FREFunction
{
  public FREObject call(FREContext context, FREObject[] args)
  {
    FREObject object;
    try
    {
      object = FREObject.newObject(XplodeExtension.appHandle);
      return object;
    }
    catch (FREWrongThreadException e)
    {
      e.printStackTrace();
    }
    // ActionScript gets null when the FREObject cannot be created on the current thread; the trace
    // is only printed.
    return null;
  }
}
