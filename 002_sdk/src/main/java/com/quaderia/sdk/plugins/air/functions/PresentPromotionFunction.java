/*
 * Shows a promotion when ActionScript calls this function and, if callback names are passed,
 * reports the outcome back through status events. The call first asks Xplode to show the
 * promotion. It then registers one anonymous listener that turns present, failure and close events
 * into JSON strings, dispatched on the context with the level "__callback". The listener removes
 * itself once it has sent its last callback: after the loading report when no dismiss name is set,
 * otherwise after the close, and after a failure report.
 */
package com.quaderia.sdk.plugins.air.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.quaderia.sdk.PromotionPresentFailedReason;
import com.quaderia.sdk.SimpleXplodeListener;
import com.quaderia.sdk.Xplode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges a present-promotion call from ActionScript. The optional arguments are: [0] breakpoint
 * name, [1] loading callback name and [2] dismiss callback name. With no arguments, the default
 * promotion is shown.
 */
public class PresentPromotionFunction implements FREFunction {
    @Override
    public FREObject call(final FREContext context, FREObject[] freObjects) {
        try {
            // With no arguments the breakpoint-less overload is used; with one or more, the first
            // argument becomes the breakpoint name.
            if (freObjects.length == 0) {
                Xplode.showPromotion(context.getActivity());
            } else {
                Xplode.showPromotion(context.getActivity(), freObjects[0].getAsString());
            }

            // A listener is added only when at least a loading callback name is passed, so a call
            // with just a breakpoint gets no status events back.
            if (freObjects.length > 1) {
                final String loadingCallbackName = freObjects.length > 1 ? freObjects[1].getAsString() : null;
                // Without a third argument dismissCallback stays null, and the listener drops
                // itself right after the loading report.
                final String dismissCallback = freObjects.length > 2 ? freObjects[2].getAsString() : null;

                // The listener is registered on Xplode as a whole and never checks the breakpoint
                // argument, so it reacts to the next matching event from any promotion.
                Xplode.addStatusListener(new SimpleXplodeListener() {
                    @Override
                    public boolean onPromotionPresent(String breakpoint) {
                        if (loadingCallbackName != null) {
                            try {
                                JSONObject callback = new JSONObject();
                                callback.put("__callback_type", "__callback_promotion_loading");
                                callback.put("__name", loadingCallbackName);
                                callback.put("isReadyToPresent", true);
                                // The dispatch is asynchronous, so the ActionScript handler runs
                                // after this listener method has returned.
                                context.dispatchStatusEventAsync(callback.toString(), "__callback");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Stay registered for the close event when a dismiss callback is set
                                if (dismissCallback == null) {
                                    Xplode.removeStatusListener(this);
                                }
                            }
                        }

                        // True is returned in every case, including when no loading name was
                        // given.
                        return true;
                    }

                    @Override
                    public void onPromotionPresentFailed(String breakpoint, PromotionPresentFailedReason reason) {
                        if (loadingCallbackName != null) {
                            try {
                                JSONObject callback = new JSONObject();
                                callback.put("__callback_type", "__callback_promotion_loading");
                                callback.put("__name", loadingCallbackName);
                                // A failed present sends the same loading callback with
                                // isReadyToPresent false, so one ActionScript handler sees both
                                // outcomes.
                                callback.put("isReadyToPresent", false);
                                context.dispatchStatusEventAsync(callback.toString(), "__callback");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Removal happens even when a dismiss callback was given, so that
                                // callback cannot fire for this call after a failed present.
                                Xplode.removeStatusListener(this);
                            }
                        }
                    }

                    @Override
                    public void onPromotionClosed(String breakpoint) {
                        if (dismissCallback != null) {
                            try {
                                JSONObject callback = new JSONObject();
                                // The close report uses the completion type and carries no
                                // readiness flag.
                                callback.put("__callback_type", "__callback_completion");
                                callback.put("__name", dismissCallback);
                                context.dispatchStatusEventAsync(callback.toString(), "__callback");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                Xplode.removeStatusListener(this);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, such as a type mismatch while reading an FREObject, is only printed,
            // and ActionScript gets null either way.
            e.printStackTrace();
        }
        return null;
    }
}
