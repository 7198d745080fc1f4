package com.quaderia.example;

import android.app.Activity;
import android.content.Intent;

import com.quaderia.sdk.Xplode;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's analytics calls: two custom events (one with parameters), a Google Play purchase
 * and, as the Play store does after an install, the install-referrer broadcast.
 */
final class AnalyticsCalls {

    private AnalyticsCalls() {
    }

    static void run(Activity game) {
        Xplode.logEvent(game, "tutorialDone");
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("level", "3");
        parameters.put("score", 1200);
        Xplode.logEvent(game, "levelUp", parameters);
        // The purchase JSON Google Play returns for a bought item.
        Xplode.logMonetization("{\"orderId\":\"GPA.3301-4417-2210-55873\",\"packageName\":\""
                + game.getPackageName() + "\",\"productId\":\"coins_100\",\"purchaseTime\":1765990800000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"example-token\"}");
        game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(game.getPackageName())
                .putExtra("referrer", "utm_source=example&utm_medium=cross-promo"));
    }
}
