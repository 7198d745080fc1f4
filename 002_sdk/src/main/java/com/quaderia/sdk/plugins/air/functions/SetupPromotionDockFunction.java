/*
 * Sets up the promotion dock on the context's activity from a string and a boolean, with an
 * optional third integer.
 */
package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.Xplode;

public class SetupPromotionDockFunction implements FREFunction {
	@SuppressWarnings("deprecation")
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			// A third argument of 0 counts as absent, so (name, true, 0) and (name, true) both use
			// the two-value overload.
			if ((args.length > 2) && args[2].getAsInt() != 0) {
                Xplode.setupPromotionDock(context.getActivity(), args[0].getAsString(), args[1].getAsBool(), args[2].getAsInt());
			} else {
                Xplode.setupPromotionDock(context.getActivity(), args[0].getAsString(), args[1].getAsBool());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
