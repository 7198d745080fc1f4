/*
 * A grid cell view that stacks an icon over a label of at most two lines, sized from GridMetrics
 * cell and icon dimensions, and can draw a white check mark in a dark circle over the icon's
 * bottom-right corner. onMeasure fixes the icon at getIconSize square and gives the label the rest
 * of the cell height, and onLayout centers that stack vertically. setTick stores the flag that
 * dispatchDraw reads after the children are drawn. Between a press and its release or cancel, the
 * icon is darkened with a multiply filter. Both Paint objects are static, so every instance shares
 * them.
 */
package com.quaderia.sdk.internal.views.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaderia.sdk.internal.views.PlaceholderIconDrawable;

public final class TickView extends ViewGroup
{
   /**
    * Display metrics from the constructor's context, used for every dp-to-pixel conversion here.
    */
   private DisplayMetrics metrics;

   private ImageView    icon;
   private TextView     labelView;
   private final String label;
   private int          labelColor;

   private boolean     ticked;
   /**
    * Circle radius in pixels (8 dp), set once in the constructor.
    */
   private int         tickRadius;
   /**
    * Bounds of the check glyph at tickPaint's text size, used to center it vertically in the
    * circle.
    */
   private Rect        tickBounds;
   /**
    * Shared by all instances; each constructor overwrites tickPaint's text size.
    */
   private static Paint circlePaint;
   private static Paint tickPaint;

   static
   {
      circlePaint = new Paint();
      circlePaint.setStyle( Style.FILL );
      circlePaint.setColor( Color.DKGRAY );
      // Alpha 220 of 255 keeps the circle slightly see-through over the icon.
      circlePaint.setAlpha( 220 );
      circlePaint.setAntiAlias( true );

      tickPaint = new Paint();
      // Center alignment makes the x passed to drawText the glyph's horizontal center, matching
      // the circle center.
      tickPaint.setTextAlign( Align.CENTER );
      tickPaint.setTypeface( Typeface.DEFAULT_BOLD );
      tickPaint.setColor( Color.WHITE );
      tickPaint.setAntiAlias( true );
   }

   /**
    * Guards against applying the filter again on a repeated ACTION_DOWN and against clearing it
    * when it was never set.
    */
   private boolean               pressed;
   /**
    * Multiplying by 0x99 per channel scales each color to about 60 percent.
    */
   private PorterDuffColorFilter pressedFilter = // Pressed color effect.
                                                new PorterDuffColorFilter( 0xff999999, PorterDuff.Mode.MULTIPLY );

   /**
    * The incoming specs are ignored; the cell is always exactly getCellWidth by getCellHeight.
    */
   protected final void onMeasure (final int widthMeasureSpec, final int heightMeasureSpec)
   {
      final int width = GridMetrics.getCellWidth( getContext() ),
            height = GridMetrics.getCellHeight( getContext() );
      // The label gets the cell height minus the icon height getIconSize and a 2 dp gap.
      final int labelHeight =
            height - GridMetrics.getIconSize( getContext() ) - (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 2f,
                  metrics );

      // The label takes the full cell width so its centered gravity centers the text in the cell.
      labelView.measure( MeasureSpec.makeMeasureSpec( width, MeasureSpec.EXACTLY ),
            MeasureSpec.makeMeasureSpec( labelHeight, MeasureSpec.EXACTLY ) );
      icon.measure( MeasureSpec.makeMeasureSpec( GridMetrics.getIconSize( getContext() ), MeasureSpec.EXACTLY ),
            MeasureSpec.makeMeasureSpec( GridMetrics.getIconSize( getContext() ), MeasureSpec.EXACTLY ) );

      setMeasuredDimension( width, height );
   }

   protected final void onLayout (final boolean changed, final int left, final int top, final int right, final int bottom)
   {
      // When the bounds have not changed, the children keep the positions from the previous pass.
      if (!changed)
         return;

      // Total item height is the icon, a space of two density independent pixels and the
      // text label. Center this.
      final int itemHeight =
            icon.getMeasuredHeight() +
                  labelView.getMeasuredHeight() +
                  (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 2f, metrics );

      // For example, cell height 100, icon 48, label 40 and 2 dp as 4 px give itemHeight 92 and
      // startY 4.
      final int startY = (bottom - top - itemHeight) / 2;
      final int startX = (right - left - icon.getMeasuredWidth()) / 2;

      icon.layout( startX, startY, startX + icon.getMeasuredWidth(), startY + icon.getMeasuredHeight() );

      // Recomputed with the same formula as onMeasure, so it equals the label's measured height.
      final int labelHeight = GridMetrics.getCellHeight( getContext() ) - GridMetrics.getIconSize( getContext() ) -
                    (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 2f, metrics );
      // 3 dp between the icon's bottom and labelTop; the label's top edge then sits a further 2 *
      // density px lower.
      final int padding = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 3f, metrics );

      final int labelTop = startY + icon.getMeasuredHeight() + padding;
      // init is called before GridMetrics.displayMetrics.density is read, here and in the
      // constructor; keep that order.
      GridMetrics.init( getContext() );
      // The label's bottom stays at labelTop + labelHeight, so its laid-out height is 2 * density
      // px less than measured.
      labelView.layout( 0, labelTop + (int) (2 * GridMetrics.displayMetrics.density),
            labelView.getMeasuredWidth(), labelTop + labelHeight );
   }

   protected final void dispatchDraw (Canvas canvas)
   {
      // Children are drawn first so the circle and glyph land on top of the icon.
      super.dispatchDraw( canvas );

      // If it's in the ticked state then draw a tick over the icon.
      if (ticked)
      {
         // The icon is measured exactly getIconSize square, so left plus getIconSize is its right edge; the
         // circle center sits half a radius inside that edge.
         int x = icon.getLeft() + GridMetrics.getIconSize( getContext() ) - tickRadius / 2;
         // For example, icon left 26, getIconSize 48 and radius 16 give x = 26 + 48 - 8 = 66.
         int y = icon.getTop() + GridMetrics.getIconSize( getContext() ) - tickRadius / 2;
         canvas.drawCircle( x, y, tickRadius, circlePaint );
         // drawText takes a baseline; adding half the glyph bounds height moves it down so the
         // glyph is roughly centered on y.
         canvas.drawText( "\u2713", x, y + (tickBounds.height() / 2), tickPaint );
      }
   }

   public final boolean onTouchEvent (MotionEvent event)
   {
      // A disabled view skips the press effect but still hands the event to super.
      if (isEnabled())
      {
         if (event.getAction() == MotionEvent.ACTION_DOWN && !pressed)
         {
            icon.setColorFilter( pressedFilter );
            pressed = true;
         }
         else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
         {
            if (pressed)
            {
               icon.clearColorFilter();
               pressed = false;
            }
         }
      }

      // The result comes from ViewGroup's own handling.
      return super.onTouchEvent( event );
   }

   public final void setTick (boolean tick)
   {
      this.ticked = tick;
      // postInvalidate schedules the redraw, so setTick may also be called from a thread other
      // than the UI thread.
      postInvalidate();
   }

   public TickView (Context context, String label, int labelColor, PlaceholderIconDrawable icon)
   {
      super( context );

      this.label = label;
      this.labelColor = labelColor;
      this.ticked = false;
      this.pressed = false;

      metrics = context.getResources().getDisplayMetrics();

      this.icon = new ImageView( context );
      this.icon.setImageDrawable( icon );
      // CENTER draws the drawable at its own size inside the icon square, without scaling.
      this.icon.setScaleType( ImageView.ScaleType.CENTER );
      this.addView( this.icon );

      labelView = new TextView( context );
      labelView.setText( this.label );
      GridMetrics.init( context );
      // For example, density 2 gives a 24 px label text size.
      labelView.setTextSize( TypedValue.COMPLEX_UNIT_PX,
            ((int) (12 * GridMetrics.displayMetrics.density)) );
      labelView.setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL );
      labelView.setTypeface( Typeface.DEFAULT_BOLD );
      labelView.setTextColor( this.labelColor );
      labelView.setMaxLines( 2 );
      labelView.setEllipsize( TextUtils.TruncateAt.END );
      this.addView( labelView );

      tickBounds = new Rect();
      tickRadius = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 8f, metrics );
      // Text size is 1.3 times the radius, truncated: radius 16 gives 20.
      tickPaint.setTextSize( (int) (tickRadius * 1.3) );
      // Measured right after the size is set so tickBounds matches what dispatchDraw draws.
      tickPaint.getTextBounds( "\u2713", 0, 1, tickBounds );

      // ViewGroup sets the no-draw flag by default; clearing it makes the view take the full draw
      // path.
      this.setWillNotDraw( false );
   }
}
