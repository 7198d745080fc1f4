/*
 * Builds one recommended-app card: a preview image under a gradient shade, a badge text and icon
 * at the image's bottom-right, a title and description beneath, and an action button beside them,
 * all placed inside a RelativeLayout. The constructor creates and positions every child, using ids
 * 700 to 703 as anchors for the relative rules. bind fills the card from a RecommendedApp, routes
 * clicks on the button and image to activity.resolveAppClick with the item position, and submits
 * an image request whose listener sets the bitmap. setupLoading swaps the button for a progress
 * bar and, on API 11 and above, replaces that bar in place with a Holo-styled one made by
 * reflection. The child views are public fields.
 */
package com.quaderia.sdk.internal.views.recommended_apps;

import android.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaderia.sdk.dependencies.universalimageloader.core.ImageSource;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.LoadedFrom;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.NonViewAware;
import com.quaderia.sdk.dependencies.universalimageloader.core.assist.ViewScaleType;
import com.quaderia.sdk.dependencies.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quaderia.sdk.internal.log.Logger;
import com.quaderia.sdk.internal.promo.model.RecommendedAppsPromotion;
import com.quaderia.sdk.internal.promo.model.properties.PromotionImage;
import com.quaderia.sdk.internal.utils.ImageLoaderProvider;
import com.quaderia.sdk.internal.utils.UiUtils;
import com.quaderia.sdk.internal.views.TrendingIconDrawable;
import com.quaderia.sdk.promotion.PromotionActivity;

import java.lang.reflect.Constructor;

/**
 * Each grid item application view for recommended applications.
 */
public final class RecommendedAppView extends FrameLayout
{
   /**
    * Public so callers can reach the children directly; setupLoading may replace the object held
    * in progressBar.
    */
   public Button        button;
   public TextView      title, description, badge;
   public ImageView     image, shade;
   public View          badgeIcon;
   public RelativeLayout content;
   public ProgressBar   progressBar;

   /**
    * Bind the application to the item view.
    */
   public final void bind (final PromotionActivity activity,
         final RecommendedAppsPromotion.RecommendedApp app, final int position)
   {
      // Undoes the visibility set by setupLoading, so a card shown as loading displays its button
      // again once bound.
      button.setVisibility( VISIBLE );
      progressBar.setVisibility( INVISIBLE );

      // Bind title and description.
      title.setText( app.title );
      description.setText( app.description );

      // Bind the button.
      button.setText( app.actionButton.text );

      // Without a trendingArrow value the badge reads SPONSORED in white at 0x66 alpha, about 40
      // percent.
      if (app.trendingArrow == null)
      {
         // Paint the promotion badge.
         SpannableString promotedText = new SpannableString( "SPONSORED" );
         promotedText.setSpan( new ForegroundColorSpan( 0x66ffffff ), 0,
               promotedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
         badge.setText( promotedText );
      }
      else
      {
         // Only the trendingNumber prefix is painted white; " TRENDING" keeps the badge's default
         // 0xffdddddd color.
         String prefix = app.trendingNumber;
         SpannableString promotedText = new SpannableString( prefix + " TRENDING" );
         promotedText.setSpan( new ForegroundColorSpan( Color.WHITE ), 0, prefix.length(),
               Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
         badge.setText( promotedText );

         // Apply the trending icon to the badge icon view.
         UiUtils.setBackground( badgeIcon, new TrendingIconDrawable() );
      }

      // Bind click listener to the button.
      OnClickListener clickListener = new OnClickListener()
      {
         public void onClick (View sender)
         {
            // position is captured when bind runs, so each card reports the index it was bound
            // with.
            activity.resolveAppClick( app.target, position );
         }
      };
      // The button and the preview image share this listener, so both resolve the click with
      // app.target and this position.
      button.setOnClickListener( clickListener );

      // Further button design
      // Clicking the preview image resolves the app click as well.
      button.setText( app.actionButton.text );
      // Color and background come from the app's actionButton, replacing the platform button
      // style.
      button.setTextColor( app.actionButton.color );
      button.setBackgroundColor( app.actionButton.backgroundColor );
      image.setOnClickListener( clickListener );

      // Fetch the icon.
      ImageSource icon = null;
      final PromotionImage appIcon = app.image;
      // app.image must not be null here.
      if (appIcon.hasParams)
      {
         // With hasParams the source carries url, key, version, quality and the recommendedApp
         // flag; otherwise only the url is given.
         ImageSource.Builder builder =
               new ImageSource.Builder( appIcon.url, appIcon.key, appIcon.version )
                     .quality( appIcon.quality );

         builder.recommendedApp = appIcon.recommendedApp;

         icon = builder.build();
      }
      else
         icon = new ImageSource.Builder( appIcon.url ).build();

      // Same size as the preview image's layout params, so the requested bitmap matches the view
      // it fills.
      int iconSize[] = iconSize( activity );// Fetch icon size.

      // NonViewAware ties the request to a size and scale type instead of a view, so the listener
      // below must put the bitmap into image itself.
      final NonViewAware req = new NonViewAware( icon, iconSize[0],
            iconSize[1], ViewScaleType
                  .FIT_INSIDE );

      // Fetch the image.
      req.listener = new SimpleImageLoadingListener()
      {
         public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage,
               LoadedFrom loadedFrom)
         {
            super.onLoadingComplete( imageUri, view, loadedImage, loadedFrom );
            // The image uses FIT_XY, so the bitmap is stretched to the view's bounds.
            image.setImageBitmap( loadedImage );
         }
      };

      // The bitmap arrives later through the listener; bind itself does not wait for it.
      ImageLoaderProvider.getImageLoader().submit( req );
   }

   /**
    * Setup loading status views of recommended app item view: the button is hidden
    * and the progress bar is shown. On API 11 and above the progress bar is recreated
    * with the Widget_Holo_ProgressBar style.
    */
   public final void setupLoading (Context context)
   {
      // The reverse of these two calls happens at the start of bind.
      this.button.setVisibility( INVISIBLE );
      this.progressBar.setVisibility( VISIBLE );

      // HONEYCOMB is API level 11.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      {
         final Class<ProgressBar> cls = ProgressBar.class;
         // Matches the ProgressBar constructor taking a context, attribute set, default style
         // attribute and default style resource.
         final Class<?>[] parameterTypes = new Class<?>[] {
               Context.class, AttributeSet.class,
               int.class, int.class };
         // A null attribute set and 0 style attribute leave Widget_Holo_ProgressBar as the only
         // style source.
         final Object[] constructorArgs =
               new Object[] {
                     context, null, 0,
                     R.style.Widget_Holo_ProgressBar
               };

         // Get the index of progressbar.
         int index = content.indexOfChild( progressBar );
         // Remove the original view.
         content.removeView( progressBar );

         // Create a new progress bar.
         try
         {
            // Where the runtime has no such constructor this throws; the catch then leaves
            // progressBar pointing at the removed bar, which is re-added at its old index.
            Constructor<ProgressBar> ctor = cls.getConstructor( parameterTypes );
            ProgressBar pb = ctor.newInstance( constructorArgs );
            // From here the field refers to the new bar, so later bind calls set the new bar's
            // visibility.
            progressBar = pb;

            // Same size, margins and image-top alignment as the bar built in the constructor, so
            // the new bar sits in the same place.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT,
                  RelativeLayout.LayoutParams.WRAP_CONTENT );

            float density = context.getResources().getDisplayMetrics().density;
            lp.setMargins( (int) (110 * density), (int) (50 * density), 0, 0 );
            lp.addRule( RelativeLayout.ALIGN_TOP, image.getId() );
            progressBar.setLayoutParams( lp );
         }
         catch (Exception e)
         {
            // Only a debug log is written; the caller is not told that the styled bar was not
            // made.
            Logger.debug( "Error with ProgressBar construction reflection." );
         }

         // Re-add with the same index.
         content.addView( progressBar, index );
      }
   }

   // Calculate size of preview icon based on screen density and size.
   private static int[] iconSize (Context context)
   {
      // Both dimensions scale with display density, so the card keeps the same physical size
      // across screens.
      float density = context.getResources().getDisplayMetrics().density;

      return new int[] {
            UiUtils.scale( 260, density ),
            UiUtils.scale( 150, density )
      };
   }

   /**
    * RecommendedAppView Constructor. Content -> Preview Image (700), Progress Bar,
    * Image Shade, Promoted Text (701), Promoted Text Icon, Application Title (702),
    * Application Description (703), Install Button.
    */
   public RecommendedAppView (Context context)
   {

      super( context );
      float density = context.getResources().getDisplayMetrics().density;

      // The card wraps its content, so its size follows the content layout below.
      this.setLayoutParams( new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
      {
         // Content root area.
         this.content = new RelativeLayout( context );
         // Fixed content width with 10 dp side padding and 7 dp top padding; the children are
         // placed relative to each other inside it.
         this.content.setLayoutParams( new LayoutParams( UiUtils.scale( 300, density ),
               LayoutParams.WRAP_CONTENT ) );
         this.content.setPadding( UiUtils.scale( 10, density ), UiUtils.scale( 7, density ),
               UiUtils.scale( 10, density ), 0 );
         this.addView( this.content );
      }

      {
         // Preview image.
         int[] iconSize = iconSize( context );
         this.image = new ImageView( context );
         RelativeLayout.LayoutParams layout =
               new RelativeLayout.LayoutParams( iconSize[0],
                     iconSize[1] );
         layout.setMargins( 0, 0, 0, UiUtils.scale( 10, density ) );
         this.image.setScaleType( ImageView.ScaleType.FIT_XY );
         this.image.setLayoutParams( layout );
         // Set before any rule calls image.getId(), since addRule stores the id value at the time
         // it is called.
         this.image.setId( 700 );
         this.content.addView( this.image );
      }

      {
         // Progress Bar.
         this.progressBar = new ProgressBar( context );
         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
         lp.setMargins( UiUtils.scale( 110, density ), UiUtils.scale( 50, density ), 0, 0 );
         lp.addRule( RelativeLayout.ALIGN_TOP, image.getId() );
         this.progressBar.setLayoutParams( lp );
         // Added after the image and before the shade, so the shade is drawn over the progress
         // bar.
         this.content.addView( this.progressBar );
      }

      {
         // Image shade
         this.shade = new ImageView( context );

         // Goes from transparent at the top to 0x88 black at the bottom, darkening the area where
         // the badge sits.
         GradientDrawable bg = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
               0x00000000, 0x33000000, 0x88000000
         } );
         // Moves the middle color toward the top, so the darkening starts higher up.
         bg.setGradientCenter( 0.2f, 0.2f );
         this.shade.setImageDrawable( bg );
         // The shade shares the image's LayoutParams object, so it takes the same size and bottom
         // margin, and a change to one changes both.
         this.shade.setLayoutParams( this.image.getLayoutParams() );
         this.content.addView( this.shade );
      }

      {
         // Promoted Text.
         this.badge = new TextView( context );
         RelativeLayout.LayoutParams badgeLayout =
               new RelativeLayout.LayoutParams(
                     RelativeLayout.LayoutParams.WRAP_CONTENT, UiUtils.scale( 20, density ) );
         badgeLayout.setMargins( 0, 0, UiUtils.scale( 10, density ), 0 );
         // ALIGN_BOTTOM with ALIGN_RIGHT puts the badge at the image's bottom-right corner, 10 dp
         // in from the right edge.
         badgeLayout.addRule( RelativeLayout.ALIGN_BOTTOM, image.getId() );
         badgeLayout.addRule( RelativeLayout.ALIGN_RIGHT, image.getId() );
         this.badge.setLayoutParams( badgeLayout );
         this.badge.setTextColor( 0xffdddddd );
         this.badge.setTextSize( TypedValue.COMPLEX_UNIT_SP, 10 );
         this.badge.setTypeface( Typeface.DEFAULT_BOLD );
         this.badge.setGravity( Gravity.CENTER );
         // Must be set before the badge icon's LEFT_OF rule reads badge.getId().
         this.badge.setId( 701 );
         this.content.addView( this.badge );
      }

      {
         // Promoted Text Icon
         this.badgeIcon = new View( context );
         RelativeLayout.LayoutParams badgeIconLayout = new RelativeLayout.LayoutParams(
               UiUtils.scale( 20, density ), UiUtils.scale( 20, density ) );
         // A negative right margin pulls the icon closer to the badge text on its right.
         badgeIconLayout.setMargins( 0, 0, UiUtils.scale( -3, density ), 0 );
         badgeIconLayout.addRule( RelativeLayout.ALIGN_BOTTOM, image.getId() );
         badgeIconLayout.addRule( RelativeLayout.LEFT_OF, badge.getId() );
         this.badgeIcon.setLayoutParams( badgeIconLayout );
         this.content.addView( this.badgeIcon );
      }

      {
         // Application Title
         this.title = new TextView( context );
         RelativeLayout.LayoutParams titleLayout =
               new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
         // BELOW image places the title under the preview, past the image's bottom margin.
         titleLayout.addRule( RelativeLayout.BELOW, image.getId() );
         this.title.setLayoutParams( titleLayout );
         this.title.setSingleLine();
         this.title.setEllipsize( TextUtils.TruncateAt.END );
         // The 150 dp cap keeps long titles out of the space used by the button on the right.
         this.title.setMaxWidth( UiUtils.scale( 150, density ) );
         this.title.setTextColor( Color.BLACK );
         this.title.setTextSize( TypedValue.COMPLEX_UNIT_SP, 16 );
         this.title.setTypeface( Typeface.DEFAULT_BOLD );
         this.title.setId( 702 );
         this.content.addView( this.title );
      }

      {
         // Application Description
         this.description = new TextView( context );
         RelativeLayout.LayoutParams descLayout = new RelativeLayout.LayoutParams(
               RelativeLayout.LayoutParams.WRAP_CONTENT,
               RelativeLayout.LayoutParams.WRAP_CONTENT );
         descLayout.addRule( RelativeLayout.BELOW, title.getId() );
         this.description.setLayoutParams( descLayout );
         this.description.setSingleLine();
         this.description.setEllipsize( TextUtils.TruncateAt.END );
         this.description.setMaxWidth( UiUtils.scale( 150, density ) );
         // Black at alpha 0x7f, about half opacity, so the description reads lighter than the
         // title.
         this.description.setTextColor( 0x7f000000 );
         this.description.setTextSize( TypedValue.COMPLEX_UNIT_SP, 12 );
         this.description.setId( 703 );
         this.content.addView( this.description );
      }

      {
         // Install Button
         this.button = new Button( context );
         RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(
               UiUtils.scale( 100, density ),
               RelativeLayout.LayoutParams.WRAP_CONTENT );
         buttonLayout.setMargins( 0, UiUtils.scale( 2, density ), 0, UiUtils.scale( 2, density ) );
         // Aligning top to the title and bottom to the description makes the button as tall as the
         // two text lines, with 2 dp margins.
         buttonLayout.addRule( RelativeLayout.ALIGN_TOP, title.getId() );
         buttonLayout.addRule( RelativeLayout.ALIGN_BOTTOM, description.getId() );
         // ALIGN_RIGHT with the image puts the button at the card's right edge, level with the
         // title block.
         buttonLayout.addRule( RelativeLayout.ALIGN_RIGHT, image.getId() );
         this.button.setLayoutParams( buttonLayout );
         this.button.setTextSize( TypedValue.COMPLEX_UNIT_SP, 11 );
         this.button.setTypeface( Typeface.DEFAULT_BOLD );
         this.content.addView( this.button );
      }
   }
}
