/*
 * Shows a five-star rating using three bitmaps rendered once in the constructor from the filled
 * star glyph: a yellow star, a faint star and a half star made of the yellow star's left half and
 * the faint star's right half. onMeasure sizes the view to exactly five stars and four gaps, and
 * onDraw lays the bitmaps out left to right from the stored rating. setRating only stores the
 * value, so a change shows once the view is next drawn.
 */
package com.quaderia.sdk.internal.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

/**
 * A View that displays a rating from a 5 stars average selection.
 *
 * @see android.widget.RatingBar
 *
 */
public final class RatingView extends View {
    private Paint paint;
    private Bitmap filledStar;
    private Bitmap emptyStar;
    private Bitmap halfStar;
    private float rating;
    private int starSpacing;

    private Rect starBounds;

    public RatingView(Context context) {
        super(context);

        // give 2 dp of spacing between stars
        starSpacing = (int) (2 * getResources().getDisplayMetrics().density);

        TextPaint starPaint =
            new TextPaint();

        starPaint.setColor(0xFF000000);
        // The glyph is drawn at 18 dp converted to pixels for this display, and its measured
        // bounds set the size of every star bitmap.
        starPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, getResources().getDisplayMetrics()));
        starPaint.setTextAlign(Paint.Align.LEFT);
        starPaint.setTypeface(Typeface.DEFAULT_BOLD);
        starPaint.setAntiAlias(true);

        paint = new Paint();
        paint.setAntiAlias(true);

        starBounds = new Rect();

        // use filled star unicode character to measure bounds
        starPaint.getTextBounds("\u2605", 0, 1, starBounds);

        // All three bitmaps share the glyph's size, so onDraw can advance by any of their widths.
        filledStar = Bitmap.createBitmap(starBounds.width(), starBounds.height(), Bitmap.Config.ARGB_8888);
        emptyStar  = Bitmap.createBitmap(starBounds.width(), starBounds.height(), Bitmap.Config.ARGB_8888);
        halfStar   = Bitmap.createBitmap(starBounds.width(), starBounds.height(), Bitmap.Config.ARGB_8888);

        // draw filled yellow star
        Canvas canvas = new Canvas(filledStar);
        starPaint.setColor(Color.argb(255, 253, 208, 47));
        // Placing the baseline at the bitmap's height keeps the glyph inside the bitmap's bottom
        // edge.
        canvas.drawText("\u2605", 0, starBounds.height(), starPaint);

        // draw empty star
        canvas = new Canvas(emptyStar);
        // The empty star is black at alpha 25 of 255, so it shows as a faint outline of the same
        // shape.
        starPaint.setColor(Color.argb(25, 0, 0, 0));
        canvas.drawText("\u2605", 0, starBounds.height(), starPaint);

        // draw half star
        canvas = new Canvas(halfStar);
        // The empty star's right half is copied first so the filled half drawn next covers any
        // shared column.
        canvas.drawBitmap(emptyStar,
            new Rect(emptyStar.getWidth() / 2, 0, emptyStar.getWidth(), emptyStar.getHeight()),
            new Rect(halfStar.getWidth() / 2, 0, halfStar.getWidth(), halfStar.getHeight()),
            paint);
        // Rounding the halfway point up makes the halves overlap on odd widths: for width 15 the
        // empty part covers columns 7 to 14 and the filled part 0 to 7.
        canvas.drawBitmap(filledStar,
           new Rect(0, 0, Math.round(filledStar.getWidth() / 2f), filledStar.getHeight()),
           new Rect(0, 0, Math.round(halfStar.getWidth() / 2f), halfStar.getHeight()),
           paint);

        setRating(3.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; for a 20 px star and 4 px spacing the width is 5 * 20 + 4
        // * 4 = 116.
        setMeasuredDimension((int) (starBounds.width() * 5f + starSpacing * 4f), starBounds.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int filledStars = (int) Math.floor(rating);
        int emptyStars = 5;
        int paddingLeft = 0;

        for (int i = 0; i < filledStars; i++) {
            canvas.drawBitmap(filledStar, paddingLeft, 0, paint);
            paddingLeft += filledStar.getWidth() + starSpacing;
            emptyStars--;
        }

        // Only a fraction above 0.3 draws a half star: 3.5 gives three filled, one half and one
        // empty, while 3.2 gives three filled and two empty.
        if ((rating - Math.floor(rating)) > 0.3) {
            canvas.drawBitmap(halfStar, paddingLeft, 0, paint);
            paddingLeft += halfStar.getWidth() + starSpacing;
            emptyStars--;
        }

        // For a rating of 5 or more the count has dropped to zero or below, so no empty stars are
        // drawn.
        for (int i = 0; i < emptyStars; i++) {
            canvas.drawBitmap(emptyStar, paddingLeft, 0, paint);
            paddingLeft += emptyStar.getWidth() + starSpacing;
        }
    }

    public void setRating(float rating) {
        this.rating = rating;
    }
}
