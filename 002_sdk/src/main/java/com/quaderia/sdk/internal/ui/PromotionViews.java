/*
 * Builds a promotion dock bar in code and returns its views in a Holder, so callers can restyle or
 * animate them. build lays out a full-width container holding a horizontal row: an icon or badge,
 * a title, and a chevron arrow. shadowDrawable supplies the layered background when a shadow is
 * asked for. setPressableBackground and createIconDrawable are standalone helpers, and getHeightDp
 * and getDefaultHeightPx give the bar height in dp and in pixels. Sizes are given in dp,
 * multiplied by the display density and truncated to int.
 */
package com.quaderia.sdk.internal.ui;

import android.R;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quaderia.sdk.PromotionDockDimensions;
import com.quaderia.sdk.dependencies.nineoldandroids.view.ViewHelper;

import com.quaderia.sdk.internal.utils.UiUtils;
import com.quaderia.sdk.internal.views.AppsIconDrawable;
import com.quaderia.sdk.internal.views.ChevronDrawable;

public final class PromotionViews {
    /**
     * Holds the views made by build. badgeText is null unless the bar was built with showBadge, in
     * which case icon shows the badge shape instead of the apps icon.
     */
    public static final class Holder {
        public FrameLayout root;
        public LinearLayout bar;
        public TextView title;
        public View arrow;
        public ImageView icon;
        public TextView badgeText;

        public Holder(
                FrameLayout root,
                LinearLayout bar,
                TextView title,
                View arrow,
                ImageView icon,
                TextView badgeText) {
            this.root = root;
            this.bar = bar;
            this.title = title;
            this.arrow = arrow;
            this.icon = icon;
            this.badgeText = badgeText;
        }
    }

    public static Holder build(
            Context context,
            String title,
            int textColor,
            int backgroundColor,
            int heightDp,
            boolean arrowOutline) {
        // Plain bar with no badge and no shadow; the two badge colours passed as 0 are only read
        // when showBadge is true.
        return build(context, title, textColor, backgroundColor, heightDp, arrowOutline, false, false, false, 0, 0);
    }

    public static Holder build(
            Context context,
            String title,
            int textColor,
            int backgroundColor,
            int heightDp,
            boolean arrowOutline,
            boolean showBadge,
            boolean shadow,
            boolean bottomShadow,
            int badgeBackgroundColor,
            int badgeTextColor) {
        float density = context.getResources().getDisplayMetrics().density;

        FrameLayout container = new FrameLayout(context);
        // A fixed id with saving enabled lets the framework save and restore this container's view
        // state by that id.
        container.setId(500);
        container.setSaveEnabled(true);

        int heightPx = (int) (heightDp * density);
        // The extra strip is added only when the shadow sits at the bottom. For example, heightDp
        // 35 at density 1.5 gives heightPx 52 (52.5 truncated), plus UiUtils.scale(1, 1.5) when a
        // bottom shadow is requested.
        int shadowHeightPx = (shadow && bottomShadow) ? UiUtils.scale(1, density) : 0;

        RelativeLayout.LayoutParams containerLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, heightPx + shadowHeightPx);
        containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.setLayoutParams(containerLayoutParams);

        if (shadow) {
            LayerDrawable shadowBackground = shadowDrawable(backgroundColor, bottomShadow, density);
            UiUtils.setBackground(container, shadowBackground);
        } else {
            container.setBackgroundColor(backgroundColor);
        }

        LinearLayout barDisplay = new LinearLayout(context);
        barDisplay.setOrientation(LinearLayout.HORIZONTAL);
        // The row is always 35dp high and centred, whatever heightDp is, so a 50dp IAB bar leaves
        // space above and below it.
        FrameLayout.LayoutParams barDisplayLayoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (35 * density));
        barDisplayLayoutParams.gravity = Gravity.CENTER;
        barDisplay.setLayoutParams(barDisplayLayoutParams);
        container.addView(barDisplay);

        ImageView iconImage = new ImageView(context);
        iconImage.setScaleType(ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams iconImageLayoutParams =
                new LinearLayout.LayoutParams((int) (35 * density), (int) (35 * density));
        iconImage.setLayoutParams(iconImageLayoutParams);

        TextView badgeText = null;
        if (showBadge) {
            RelativeLayout badgeContainer = new RelativeLayout(context);

            badgeText = new TextView(context);
            RelativeLayout.LayoutParams badgeTextLayoutParams =
                    new RelativeLayout.LayoutParams((int) (35 * density), ViewGroup.LayoutParams.MATCH_PARENT);
            badgeText.setLayoutParams(badgeTextLayoutParams);
            badgeText.setTextColor(badgeTextColor);
            badgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badgeText.setTypeface(null, Typeface.BOLD);
            badgeText.setGravity(Gravity.CENTER);

            // Equal values for all eight radii round every corner alike. The 100-pixel intrinsic
            // size gives the shape a measurable size, which CENTER_INSIDE then fits into the 35dp
            // icon inside its 7dp padding.
            int circleRadius = UiUtils.scale(12, density);
            float[] shapeRadii = new float[]
                {
                    circleRadius, circleRadius, circleRadius, circleRadius,
                    circleRadius, circleRadius, circleRadius, circleRadius
                };

            RoundRectShape shape = new RoundRectShape(shapeRadii, null, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
            shapeDrawable.getPaint().setColor(badgeBackgroundColor);
            shapeDrawable.setIntrinsicHeight(100);
            shapeDrawable.setIntrinsicWidth(100);

            iconImage.setImageDrawable(shapeDrawable);
            int padding = UiUtils.scale(7, density);
            iconImage.setPadding(padding, padding, padding, padding);

            badgeContainer.addView(iconImage);
            // badgeText is added after the icon, so it draws on top of the badge shape; with no
            // layout rules, both sit at the top-left of the badge container.
            badgeContainer.addView(badgeText);
            badgeContainer.setPadding(UiUtils.scale(3, density), 0, 0, 0);

            barDisplay.addView(badgeContainer);
        } else {
            new AppsIconDrawable(context).setBounds(0, 0, heightPx, heightPx);
            // The drawable's bounds come from heightDp in pixels while the ImageView is 35dp, so
            // CENTER_INSIDE shrinks it when it is larger.
            iconImage.setImageDrawable(createIconDrawable(context, heightDp));

            barDisplay.addView(iconImage);
        }

        TextView promotionTitle = new TextView(context);
        LinearLayout.LayoutParams promotionTitleLayoutParams =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        promotionTitleLayoutParams.weight = 1;
        promotionTitle.setLayoutParams(promotionTitleLayoutParams);
        promotionTitle.setTextColor(textColor);
        promotionTitle.setText(title);
        promotionTitle.setIncludeFontPadding(false);
        promotionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        promotionTitle.setTypeface(null, Typeface.BOLD);
        promotionTitle.setGravity(Gravity.CENTER_VERTICAL);

        barDisplay.addView(promotionTitle);

        View arrow = new View(context);
        LinearLayout.LayoutParams arrowLayoutParams =
                new LinearLayout.LayoutParams((int) (35 * density), (int) (35 * density));
        arrow.setLayoutParams(arrowLayoutParams);

        ChevronDrawable arrowDrawable =
                new ChevronDrawable(
                        context, arrowOutline, showBadge ? UiUtils.darkenColor(0xFFFFFFFF, 0.5f) : textColor);
        UiUtils.setBackground(arrow, arrowDrawable);

        barDisplay.addView(arrow);

        // Initial state
        if (showBadge) {
            // The badge shape and badge text start at scale zero and the title starts shifted 28dp
            // to the left. They stay hidden or offset until a caller animates them back to scale 1
            // and translation 0 through the Holder.
            ViewHelper.setScaleX(iconImage, 0.0f);
            ViewHelper.setScaleY(iconImage, 0.0f);
            ViewHelper.setScaleX(badgeText, 0.0f);
            ViewHelper.setScaleY(badgeText, 0.0f);
            ViewHelper.setTranslationX(promotionTitle, -UiUtils.scale(28, density));
        }

        return new Holder(container, barDisplay, promotionTitle, arrow, iconImage, badgeText);
    }

    /**
     * Stacks three grey layers under a background ColorDrawable. LayerDrawable insets each layer
     * by the padding of the layers before it, so the background ends up offset from one edge, and
     * the grey layers show there as a strip at the bottom or top, depending on bottomShadow. The
     * alpha (70 * i) / 4 gives 17, 35 and 52 for i = 1, 2 and 3, and the padding uses 4 - i. The
     * outermost, faintest layer therefore gets the widest offset, and the strip darkens toward the
     * background.
     */
    private static LayerDrawable shadowDrawable(
            int backgroundColor, boolean bottomShadow, float density) {
        Drawable[] layers = new Drawable[4];

        for (int i = 1; i < 4; i++) {
            ShapeDrawable shadow = new ShapeDrawable();
            shadow.getPaint().setColor(0xFF333333);
            shadow.setAlpha((70 * i) / 4);

            if (bottomShadow) {
                shadow.setPadding(0, 0, 0, (int) (UiUtils.scale(4 - i, density) * 0.3f));
            } else {
                shadow.setPadding(0, (int) (UiUtils.scale(4 - i, density) * 0.3f), 0, 0);
            }

            layers[i - 1] = shadow;
        }

        // The background goes in the last slot, so it is drawn over the shadow layers.
        layers[3] = new ColorDrawable(backgroundColor);
        return new LayerDrawable(layers);
    }

    /**
     * Returns the apps icon with bounds of sizeDp in pixels; for example, 35dp at density 2 gives
     * 70 by 70.
     */
    public static Drawable createIconDrawable(Context context, int sizeDp) {
        float density = context.getResources().getDisplayMetrics().density;
        int sizePx = (int) (sizeDp * density);
        AppsIconDrawable drawable = new AppsIconDrawable(context);
        drawable.setBounds(0, 0, sizePx, sizePx);
        return drawable;
    }

    public static void setPressableBackground(View view, int backgroundColor, float density) {
        int cornerRadius = UiUtils.scale(5, density);

        StateListDrawable states = new StateListDrawable();

        float[] defaultRadii = new float[] {
            cornerRadius, cornerRadius,
            cornerRadius, cornerRadius,
            cornerRadius, cornerRadius,
            cornerRadius, cornerRadius
        };
        RoundRectShape defaultShape = new RoundRectShape(defaultRadii, null, null);
        ShapeDrawable defaultDrawable = new ShapeDrawable(defaultShape);
        // Both states carry 12dp of horizontal padding, so the view's content does not shift when
        // it is pressed.
        defaultDrawable.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
        defaultDrawable.getPaint().setColor(backgroundColor);

        float[] pressedRadii = new float[] {
            cornerRadius, cornerRadius,
            cornerRadius, cornerRadius,
            cornerRadius, cornerRadius,
            cornerRadius, cornerRadius
        };
        RoundRectShape pressedShape = new RoundRectShape(pressedRadii, null, null);
        ShapeDrawable pressedDrawable = new ShapeDrawable(pressedShape);
        pressedDrawable.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
        // The pressed shape matches the default in corners and padding, so only the colour
        // changes, darkened through UiUtils.darkenColor with factor 1.025f.
        pressedDrawable.getPaint().setColor(UiUtils.darkenColor(backgroundColor, 1.025f));

        // The pressed state must be added before WILD_CARD. StateListDrawable uses the first
        // matching entry and WILD_CARD matches every state, so with the order swapped the pressed
        // look would never show.
        states.addState(new int[] { R.attr.state_pressed }, pressedDrawable);
        states.addState(StateSet.WILD_CARD, defaultDrawable);

        UiUtils.setBackground(view, states);
    }

    /**
     * Returns dp: dimension IAB gives 50, and any other dimension gives 35.
     */
    public static int getHeightDp(int dimension) {
        switch (dimension) {
            case PromotionDockDimensions.IAB:
                return 50;
            default:
                return 35;
        }
    }

    public static int getDefaultHeightPx(Context context) {
        // Matches the 35dp default of getHeightDp converted to pixels; for example, density 3
        // gives 105.
        float density = context.getResources().getDisplayMetrics().density;
        // Returns pixels, unlike getHeightDp(int), which returns dp.
        return (int) (35 * density);
    }
}
