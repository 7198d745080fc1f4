/*
 * Starts the SDK with the app handle and secret from the first two arguments and records both in
 * XplodeExtension. When a third argument is given, it reports the outcome once to that
 * ActionScript callback.
 */
package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.SimpleXplodeListener;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.plugins.air.XplodeExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class InitializeFunction
  implements FREFunction
{
  public FREObject call(final FREContext context, FREObject[] args)
  {
    try
    {
      Xplode.initialize(context.getActivity(), args[0].getAsString(), args[1].getAsString(), "air");
      XplodeExtension.appHandle = args[0].getAsString();
      XplodeExtension.appSecret = args[1].getAsString();
      // The callback name is optional; with only two arguments, the call ends here and adds no
      // listener.
      if (args.length <= 2)
        return null;
      final String callback = args[2].getAsString();
      // The listener removes itself in finally, so it fires once whether or not the payload
      // builds. __callback_type is __callback_error in both cases, so success shows only as the
      // absence of an error key.
      Xplode.addStatusListener(new SimpleXplodeListener()
      {
        public void onSDKInitialized(boolean success)
        {
          try
          {
            JSONObject payload = new JSONObject();
            payload.put("__name", callback);
            payload.put("__callback_type", "__callback_error");
            if (!success)
              payload.put("error", "Failed to initialize the Xplode SDK.");
            context.dispatchStatusEventAsync(payload.toString(), "__callback");
            return;
          }
          catch (JSONException e)
          {
            e.printStackTrace();
            return;
          }
          finally
          {
            Xplode.removeStatusListener(this);
          }
        }
      });
      return null;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
}
