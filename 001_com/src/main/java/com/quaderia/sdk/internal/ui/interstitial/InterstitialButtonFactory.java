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

  public InterstitialButtonFactory(Context paramContext)
  {
    this.context = paramContext;
    this.density = paramContext.getResources().getDisplayMetrics().density;
  }

  /**
   * Tergeo (the promotion) must be set before calling this.
   */
  public final Button createButton()
  {
    Button localButton = new Button(this.context);
    // Every created button gets the same id, 800.
    localButton.setId(800);
    localButton.setTextColor(this.promotion.actionButton.color);
    // Bold text, centered (gravity 17), size in scaled pixels (unit 2).
    localButton.setTypeface(null, 1);
    localButton.setGravity(17);
    localButton.setTextSize(2, 17.0F);
    localButton.setText(this.promotion.actionButton.text);
    PromotionViews.setPressableBackground(localButton, this.promotion.actionButton.backgroundColor, this.density);
    return localButton;
  }
}
