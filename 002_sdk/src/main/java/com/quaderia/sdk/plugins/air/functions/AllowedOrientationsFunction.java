/*
 * Returns the static XplodeExtension.orientation to ActionScript as an int.
 */
package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.quaderia.sdk.plugins.air.XplodeExtension;

public class AllowedOrientationsFunction
  implements FREFunction
{
  public FREObject call(FREContext context, FREObject[] args)
  {
    FREObject object;
    try
    {
      object = FREObject.newObject(XplodeExtension.orientation);
      return object;
    }
    catch (FREWrongThreadException e)
    {
      e.printStackTrace();
    }
    // Reached only when newObject throws FREWrongThreadException, because the call was made off
    // the runtime's thread; ActionScript then receives null.
    return null;
  }
}
