package com.quaderia.sdk.internal.views.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.quaderia.sdk.internal.log.Logger;

import com.quaderia.sdk.internal.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays children out in a centered grid. Every child gets the same cell size, whatever its own
 * layout params ask for.
 */
public final class AppGridPage extends ViewGroup
{
  /**
   * getApplications returns this same list object, not a copy.
   */
  public List applications;

  public AppGridPage(Context context)
  {
    super(context);
    this.applications = new ArrayList();
  }

  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    int height = View.MeasureSpec.getSize(heightMeasureSpec);
    View child;
    for (int index = 0; index < getChildCount(); index++) {
      child = getChildAt(index);
      // With EXACTLY specs, each child is forced to the cell width and height
      // from GridMetrics, ignoring this view's specs.
      if (child != null) child.measure(View.MeasureSpec.makeMeasureSpec(GridMetrics.getCellWidth(getContext()), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(GridMetrics.getCellHeight(getContext()), View.MeasureSpec.EXACTLY));
    }
    // The parent's spec sizes are taken as is, whatever the mode, so an UNSPECIFIED spec can give
    // a size of 0.
    setMeasuredDimension(width, height);
    Logger.debug(String.format("[Size] %dx%d.", width, height));
  }

  protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // Positions are recomputed on every pass, so children added while this view's bounds stay
    // the same are placed too.
    if (getChildCount() != 0)
    {
      int width = right - left;
      int height = bottom - top;
      int columns = GridMetrics.getColumnCount(getContext(), width);
      int rows;
      // When UiUtils.isTablet is true, the vertical offset is computed for a single row.
      if (UiUtils.isTablet(getContext()))
        rows = 1;
      else
        rows = GridMetrics.getRowCount(getContext(), height);
      Logger.debug(String.format("[Measure size] %dx%d.", width, height));
      // Offsets that center the grid of children inside this view
      int offsetX = (width - columns * GridMetrics.getCellWidth(getContext()) - (columns - 1) * GridMetrics.getGap(getContext())) / 2;
      // Example: height 500 with one row of cell height 200 gives offsetY 150. A grid larger than
      // the view gives a negative offset.
      int offsetY = (height - rows * GridMetrics.getCellHeight(getContext()) - (rows - 1) * GridMetrics.getGap(getContext())) / 2;
      int row = 0;
      int column = 0;
      for (int index = 0; index < getChildCount(); index++)
      {
        View child = getChildAt(index);
        if (child != null)
        {
          // Each column steps by cell width plus gap. With cell 300, gap 20 and offsetX 30, column
          // 2 starts at 650.
          int childLeft = GridMetrics.getCellWidth(getContext()) * column + offsetX + GridMetrics.getGap(getContext()) * column;
          int childRight = child.getMeasuredWidth() + childLeft;
          int childTop = GridMetrics.getCellHeight(getContext()) * row + offsetY + GridMetrics.getGap(getContext()) * row;
          int childBottom = child.getMeasuredHeight() + childTop;
          child.layout(childLeft, childTop, childRight, childBottom);
          column++;
          // If columns is 0 or less this never matches, and all children share row 0. Null
          // children take no cell.
          if (column == columns)
          {
            column = 0;
            row++;
          }
        }
      }
    }
  }

  public final List getApplications()
  {
    return this.applications;
  }
}
