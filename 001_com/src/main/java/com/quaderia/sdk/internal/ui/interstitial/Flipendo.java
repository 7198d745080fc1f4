package com.quaderia.sdk.internal.ui.interstitial;

import android.content.Context;
import android.widget.Button;

import com.quaderia.sdk.internal.ui.Tergeo_2;
import com.quaderia.sdk.internal.promo.model.InterstitialPromotion;

public final class Flipendo
{
  public final Context Lordeza;
  public final float Orchideous;
  public InterstitialPromotion Tergeo;
  // The orientation the layout is built for (Configuration.orientation; 1 is portrait).
  public int Flipendo = 1;

  public Flipendo(Context paramContext)
  {
    this.Lordeza = paramContext;
    this.Orchideous = paramContext.getResources().getDisplayMetrics().density;
  }

  /**
   * Tergeo (the promotion) must be set before calling this.
   */
  public final Button Lordeza()
  {
    Button localButton = new Button(this.Lordeza);
    // Every created button gets the same id, 800.
    localButton.setId(800);
    localButton.setTextColor(this.Tergeo.Prior_Incantato.Orchideous);
    // Bold text, centered (gravity 17), size in scaled pixels (unit 2).
    localButton.setTypeface(null, 1);
    localButton.setGravity(17);
    localButton.setTextSize(2, 17.0F);
    localButton.setText(this.Tergeo.Prior_Incantato.Lordeza);
    Tergeo_2.Lordeza(localButton, this.Tergeo.Prior_Incantato.Tergeo, this.Orchideous);
    return localButton;
  }
}
