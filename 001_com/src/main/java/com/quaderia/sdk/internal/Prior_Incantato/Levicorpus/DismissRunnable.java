package com.quaderia.sdk.internal.Prior_Incantato.Levicorpus;

final class DismissRunnable
  implements Runnable
{
  final Incendio holder;

  DismissRunnable(Incendio paramIncendio)
  {
    this.holder = paramIncendio;
  }

  public final void run()
  {
    // Does nothing unless Silencio_2 is still set when this runs.
    if (!this.holder.Lordeza.this$0.Silencio_2) {
      return;
    }
    this.holder.Lordeza.this$0.Imperio.Lordeza.setVisibility(0);
    // Protego is dismissed 200 ms after the view becomes visible again, and Sectumsempra is
    // cleared just before.
    this.holder.Lordeza.val$Orchideous.postDelayed(new Runnable()
    {
      public final void run()
      {
        DismissRunnable.this.holder.Lordeza.this$0.Sectumsempra = false;
        DismissRunnable.this.holder.Lordeza.this$0.Protego.dismiss();
      }
    }
    , 200L);
  }
}
