package com.quaderia.sdk.internal.Prior_Incantato.Orchideous;

import android.content.Context;
import android.widget.Button;

import com.quaderia.sdk.internal.Prior_Incantato.Tergeo_2;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;

public final class InterstitialButtonFactory
{
  public final Context context;
  public final float density;
  public InterstitialPromotion promotion;
  public int buttonStyle = 1;

  public InterstitialButtonFactory(Context paramContext)
  {
    this.context = paramContext;
    this.density = paramContext.getResources().getDisplayMetrics().density;
  }

  /**
   * promotion must be set before calling this.
   */
  public final Button create()
  {
    Button localButton = new Button(this.context);
    // Every created button gets the same id, 800.
    localButton.setId(800);
    localButton.setTextColor(this.promotion.Prior_Incantato.Orchideous);
    // Bold text, centered (gravity 17), size in scaled pixels (unit 2).
    localButton.setTypeface(null, 1);
    localButton.setGravity(17);
    localButton.setTextSize(2, 17.0F);
    localButton.setText(this.promotion.Prior_Incantato.Lordeza);
    Tergeo_2.Lordeza(localButton, this.promotion.Prior_Incantato.Tergeo, this.density);
    return localButton;
  }
}
