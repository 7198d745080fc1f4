package com.quaderia.sdk.internal.views.grid;

import android.content.Context;
import android.util.DisplayMetrics;

import com.quaderia.sdk.internal.utils.UiUtils;

/**
 * Geometry of the product grid: the icon, the cell (icon over a two-line label), the gap between
 * cells, and how many cells fit in a given size. Sizes are in pixels; tablets get larger icons.
 */
public final class GridMetrics
{
   /**
    * Display metrics, set by init.
    */
   public static DisplayMetrics displayMetrics;

   private GridMetrics ()
   {
   }

   public static void init (Context context)
   {
      displayMetrics = context.getResources().getDisplayMetrics();
   }

   private static int px (Context context, int dp)
   {
      return (int) (dp * context.getResources().getDisplayMetrics().density);
   }

   /**
    * Icon size: 60 dp, 76 dp on tablets.
    */
   public static int getIconSize (Context context)
   {
      return px( context, UiUtils.isTablet( context ) ? 76 : 60 );
   }

   /**
    * Cell width: the icon with 10 dp on each side.
    */
   public static int getCellWidth (Context context)
   {
      return getIconSize( context ) + px( context, 20 );
   }

   /**
    * Cell height: the icon, the gaps above the label and a two-line label of 12 px per density.
    */
   public static int getCellHeight (Context context)
   {
      return getIconSize( context ) + px( context, 38 );
   }

   /**
    * Gap between neighbouring cells, across and down.
    */
   public static int getGap (Context context)
   {
      return px( context, 8 );
   }

   /**
    * Cells that fit across widthPx with a gap between each two; 0 when not even one fits.
    */
   public static int getColumnCount (Context context, int widthPx)
   {
      return (widthPx + getGap( context )) / (getCellWidth( context ) + getGap( context ));
   }

   /**
    * Rows of cells that fit down heightPx with a gap between each two; 0 when not even one fits.
    */
   public static int getRowCount (Context context, int heightPx)
   {
      return (heightPx + getGap( context )) / (getCellHeight( context ) + getGap( context ));
   }
}
