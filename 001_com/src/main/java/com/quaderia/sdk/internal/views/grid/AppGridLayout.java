package com.quaderia.sdk.internal.views.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.quaderia.sdk.internal.log.Logger;

import com.quaderia.sdk.internal.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A view group which functions like a table view.
 */
public final class AppGridLayout extends ViewGroup
{
   public List applications = new ArrayList();

   /**
    * Every child is forced to one exact cell size, whatever the incoming spec; this view takes the
    * spec sizes as given.
    */
   protected final void onMeasure (final int widthMeasureSpec, final int heightMeasureSpec)
   {
      int width = MeasureSpec.getSize( widthMeasureSpec );
      int height = MeasureSpec.getSize( heightMeasureSpec );

      for (int index = 0; index < getChildCount(); index++)
      {
         View child = getChildAt( index );

         if (child != null)
            child.measure( MeasureSpec.makeMeasureSpec( GridMetrics.getCellWidth( getContext() ), MeasureSpec.EXACTLY ),
                  MeasureSpec.makeMeasureSpec( GridMetrics.getCellHeight( getContext() ), MeasureSpec.EXACTLY ) );
      }

      final int w = MeasureSpec.getSize( widthMeasureSpec );
      final int h = MeasureSpec.getSize( heightMeasureSpec );

      setMeasuredDimension( w, h );
      Logger.debug( String.format( "[Size] %dx%d.", width, height ) );
   }

   /**
    * Lays the children out explicitly in a grid centered within this view.
    */
   protected final void onLayout (boolean changed, int left, int top, int right, int bottom)
   {
      // There is no need to grid layout if there is no apps. Children added since the last pass
      // are laid out even when this view's bounds stay the same.
      if (getChildCount() == 0)
         return;

      // Child view`s layout tag.
      int indexX = 0, indexY = 0;

      final int width = right - left;
      final int height = bottom - top;
      // rows counts cells across the width and columns counts lines down the height. When
      // Scruge.Lordeza is true, columns is 1, which changes only the vertical centering.
      final int rows = GridMetrics.getColumnCount( getContext(), width ),
            columns = UiUtils.isTablet( getContext() )
                  ? 1
                  : GridMetrics.getRowCount(
                        getContext(), height );

      Logger.debug( String.format( "[Measure size] %dx%d.", width, height ) );

      // The block of cells, with Flipendo gaps between them, is centered. For example, width 1080
      // with three 300 px cells and 30 px gaps gives startX (1080 - 900 - 60) / 2 = 60.
      final int startX = (width - rows * GridMetrics.getCellWidth( getContext() ) - (rows - 1)
            * GridMetrics.getGap( getContext() )) / 2,
            startY = (height - columns * GridMetrics.getCellHeight( getContext() ) - (columns - 1)
                  * GridMetrics.getGap( getContext() ))
                  / 2;
      for (int childIndex = 0; childIndex < getChildCount(); childIndex++)
      {
         final View child = getChildAt( childIndex );

         // A null child takes no cell, so the next child fills that slot.
         if (child != null)
         {
            int l = indexX * GridMetrics.getCellWidth( getContext() ) + startX
                  + indexX * GridMetrics.getGap( getContext() ),
                  t = indexY * GridMetrics.getCellHeight( getContext() ) + startY
                        + indexY * GridMetrics.getGap( getContext() );
            int r = l + child.getMeasuredWidth(), b = t + child.getMeasuredHeight();
            child.layout( l, t, r, b );
            indexX++;
            // Remap line in next line.
            if (indexX == rows)
            {
               indexX = 0;
               indexY++;
            }
         }
      }
   }

   // Simple getter for applications.
   public final List getApplications()
   {
      // Returns the live list, so changes made by callers show here.
      return applications;
   }

   public AppGridLayout (Context context)
   {
      super( context );
   }
}
