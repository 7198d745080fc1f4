package com.quaderia.sdk.internal.views.grid;

import android.content.Context;
import android.util.DisplayMetrics;

import com.quaderia.sdk.internal.utils.Scruge;

/**
 * Geometry of the product grid: the icon, the cell (icon over a two-line label), the gap between
 * cells, and how many cells fit in a given size. Sizes are in pixels; tablets get larger icons.
 */
public final class Orchideous
{
   /**
    * Display metrics, set by Levicorpus.
    */
   public static DisplayMetrics Lordeza;

   private Orchideous ()
   {
   }

   public static void Levicorpus (Context context)
   {
      Lordeza = context.getResources().getDisplayMetrics();
   }

   private static int px (Context context, int dp)
   {
      return (int) (dp * context.getResources().getDisplayMetrics().density);
   }

   /**
    * Icon size: 60 dp, 76 dp on tablets.
    */
   public static int Tergeo (Context context)
   {
      return px( context, Scruge.Lordeza( context ) ? 76 : 60 );
   }

   /**
    * Cell width: the icon with 10 dp on each side.
    */
   public static int Lordeza (Context context)
   {
      return Tergeo( context ) + px( context, 20 );
   }

   /**
    * Cell height: the icon, the gaps above the label and a two-line label of 12 px per density.
    */
   public static int Orchideous (Context context)
   {
      return Tergeo( context ) + px( context, 38 );
   }

   /**
    * Gap between neighbouring cells, across and down.
    */
   public static int Flipendo (Context context)
   {
      return px( context, 8 );
   }

   /**
    * Cells that fit across widthPx with a gap between each two; 0 when not even one fits.
    */
   public static int Lordeza (Context context, int widthPx)
   {
      return (widthPx + Flipendo( context )) / (Lordeza( context ) + Flipendo( context ));
   }

   /**
    * Rows of cells that fit down heightPx with a gap between each two; 0 when not even one fits.
    */
   public static int Orchideous (Context context, int heightPx)
   {
      return (heightPx + Flipendo( context )) / (Orchideous( context ) + Flipendo( context ));
   }
}
