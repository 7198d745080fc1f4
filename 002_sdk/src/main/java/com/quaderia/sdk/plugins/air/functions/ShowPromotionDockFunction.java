package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.PromotionDockAnimation;
import com.quaderia.sdk.Xplode;

public class ShowPromotionDockFunction implements FREFunction {
	@SuppressWarnings("deprecation")
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			boolean bounce = args[0].getAsBool();
			// The boolean is mapped to the SDK's int mode: true becomes BOUNCE and false becomes SLIDE.
			Xplode.showPromotionDock(context.getActivity(), bounce ? PromotionDockAnimation.BOUNCE : PromotionDockAnimation.SLIDE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
