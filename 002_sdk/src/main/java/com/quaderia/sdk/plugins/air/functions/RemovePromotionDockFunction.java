/*
 * Removes the promotion dock from the context's activity and ignores all arguments; unlike its
 * sibling functions it catches no exception.
 */
package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.Xplode;

public class RemovePromotionDockFunction implements FREFunction {
	@SuppressWarnings("deprecation")
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Xplode.removePromotionDock(context.getActivity());
		return null;
	}
}
