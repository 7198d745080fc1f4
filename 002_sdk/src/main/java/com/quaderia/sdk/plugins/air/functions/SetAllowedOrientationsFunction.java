/*
 * Sets the allowed promotion orientations from an ActionScript integer: the SDK receives it mapped
 * to an Android orientation, and the raw integer is kept in a static field.
 */
package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.plugins.air.XplodeExtension;
import com.quaderia.sdk.plugins.air.XplodeInterfaceOrientation;

public class SetAllowedOrientationsFunction implements FREFunction {
	@SuppressWarnings("deprecation")
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			Xplode.setPromotionOrientation(XplodeInterfaceOrientation.getAndroidOrientation(args[0].getAsInt()));
			// This line runs only after the SDK call succeeds, so a failed mapping leaves the
			// previous stored value.
			XplodeExtension.orientation = args[0].getAsInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
