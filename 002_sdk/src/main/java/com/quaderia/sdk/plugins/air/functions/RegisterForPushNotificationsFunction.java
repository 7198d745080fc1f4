/*
 * Registers for push notifications, passing the first argument as a string with the application
 * icon resource id; any error, including a missing argument, is only printed.
 */
package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.XplodePush;

public class RegisterForPushNotificationsFunction implements FREFunction {
	@SuppressWarnings("deprecation")
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			XplodePush.register(args[0].getAsString(), context.getActivity().getApplicationInfo().icon);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
