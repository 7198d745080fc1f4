/*
 * Creates an interstitial's action button from the promotion's actionButton text and colours,
 * giving it a pressable background sized by display density.
 */
package com.quaderia.sdk.internal.ui.interstitial;

import android.content.Context;
import android.widget.Button;

import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;
import com.quaderia.sdk.internal.ui.PromotionViews;

public final class InterstitialButtonFactory
{
  public final Context context;
  public final float density;
  public InterstitialPromotion promotion;
  // The orientation the layout is built for (Configuration.orientation; 1 is portrait).
  public int orientation = 1;

  public InterstitialButtonFactory(Context context)
  {
    this.context = context;
    // Read once here and reused for every button's background.
    this.density = context.getResources().getDisplayMetrics().density;
  }

  /**
   * promotion (an InterstitialPromotion) must be set before calling this.
   */
  public final Button createButton()
  {
    Button button = new Button(this.context);
    button.setId(800);
    button.setTextColor(this.promotion.actionButton.color);
    // Style 1 is bold and gravity 17 centres the text; unit 2 is sp, so 17 follows the user's font
    // scale.
    button.setTypeface(null, 1);
    button.setGravity(17);
    button.setTextSize(2, 17.0F);
    button.setText(this.promotion.actionButton.text);
    PromotionViews.setPressableBackground(button, this.promotion.actionButton.backgroundColor, this.density);
    return button;
  }
}
