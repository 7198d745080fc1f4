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

      setMeasuredDimension( width, height );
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
      // columns counts cells across the width and rows counts lines down the height. When
      // UiUtils.isTablet is true, rows is 1, which changes only the vertical centering.
      final int columns = GridMetrics.getColumnCount( getContext(), width ),
            rows = UiUtils.isTablet( getContext() )
                  ? 1
                  : GridMetrics.getRowCount(
                        getContext(), height );

      Logger.debug( String.format( "[Measure size] %dx%d.", width, height ) );

      // The block of cells, with getGap gaps between them, is centered. For example, width 1080
      // with three 300 px cells and 30 px gaps gives startX (1080 - 900 - 60) / 2 = 60.
      final int startX = (width - columns * GridMetrics.getCellWidth( getContext() ) - (columns - 1)
            * GridMetrics.getGap( getContext() )) / 2,
            startY = (height - rows * GridMetrics.getCellHeight( getContext() ) - (rows - 1)
                  * GridMetrics.getGap( getContext() ))
                  / 2;
      for (int childIndex = 0; childIndex < getChildCount(); childIndex++)
      {
         final View child = getChildAt( childIndex );

         // A null child takes no cell, so the next child fills that slot.
         if (child != null)
         {
            int childLeft = indexX * GridMetrics.getCellWidth( getContext() ) + startX
                  + indexX * GridMetrics.getGap( getContext() ),
                  childTop = indexY * GridMetrics.getCellHeight( getContext() ) + startY
                        + indexY * GridMetrics.getGap( getContext() );
            int childRight = childLeft + child.getMeasuredWidth(), childBottom = childTop + child.getMeasuredHeight();
            child.layout( childLeft, childTop, childRight, childBottom );
            indexX++;
            // Remap line in next line.
            if (indexX == columns)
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
