/*
 * Shows a parental gate dialog that asks the user to tap three randomly chosen digits, spelled out
 * as words, on a 3 by 3 keypad. createDialog builds the dialog, its views and the sequence, and
 * stores them in fields that the keypad's click handlers later read and change. A correct entry
 * sets appOpened, calls activity.openApp with the stored target and position, and dismisses the
 * dialog. A wrong entry shakes and fades the asterisk line, then clears it. On dismiss,
 * Xplode.dismissPromotion runs only if a DismissTimerFinishedEvent arrived from the event bus, no
 * app was opened, and onSaveInstanceState has not run since the last dismiss.
 */
package com.quaderia.sdk.internal.ui.parentalgate;

import android.R;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quaderia.sdk.Xplode;
import com.quaderia.sdk.dependencies.squareup.otto.Subscribe;
import com.quaderia.sdk.internal.EventBus;
import com.quaderia.sdk.internal.events.PromotionEvents;
import com.quaderia.sdk.internal.promo.model.properties.Target;
import com.quaderia.sdk.internal.utils.DeviceHelper;
import com.quaderia.sdk.internal.utils.UiUtils;
import com.quaderia.sdk.internal.views.CloseIconDrawable;
import com.quaderia.sdk.promotion.PromotionActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class NumberPuzzleDialog {

  PromotionActivity activity;
  /**
   * Static, so each createDialog call replaces it for every instance. The close button and keypad
   * handlers read this field at click time, so they act on whichever dialog was built last.
   */
  public static Dialog dialog;
  /**
   * Static and assigned in createDialog. All instances share the last value, and it must be set
   * before any size is computed with toScaledPixels or any stroke width is set.
   */
  private static float density;

  TextView inputView;
  int[] correctSequence;
  /**
   * A raw list of Integer values, one per tap, in tap order. It is compared position by position
   * with correctSequence and cleared only when the wrong-entry animation ends.
   */
  List enteredDigits;

  /**
   * promotionDismissed changes only in onPromotionDismissedEvent and createDialog. appOpened and
   * stateSaved exist to gate the dismiss override below.
   */
  boolean promotionDismissed;
  boolean appOpened;
  boolean stateSaved;

  Target target;
  int position;

  public NumberPuzzleDialog() {
    // Registering here lets onPromotionDismissedEvent fire. createDialog clears
    // promotionDismissed, so only events that arrive after createDialog count.
    EventBus.getInstance().register(this);
  }

  /**
   * Resets all three flags, picks a new three-digit sequence and returns the shared static dialog.
   */
  public final Dialog createDialog(PromotionActivity promotionActivity, Target appTarget, int position) {
    this.activity = promotionActivity;
    promotionDismissed = false;
    appOpened = false;
    stateSaved = false;
    target = appTarget;
    this.position = position;

    // Has to be assigned before the first toScaledPixels call just below, because that method
    // multiplies by this field.
    density = activity.getResources().getDisplayMetrics().density;

    // An anonymous subclass, so the save and dismiss hooks can read and write this instance's
    // flags.
    dialog = new Dialog(activity) {
      @Override
      public Bundle onSaveInstanceState() {
        stateSaved = true;
        return super.onSaveInstanceState();
      }

      @Override
      public void dismiss() {
        super.dismiss();
        // Xplode.dismissPromotion runs only if promotionDismissed was set, no app was opened, and
        // onSaveInstanceState did not run first.
        if (promotionDismissed && !appOpened && !stateSaved) {
          Xplode.dismissPromotion();
        }
        // Cleared after every dismiss, so a saved state suppresses only the next dismiss.
        stateSaved = false;
      }
    };

    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The corner radius also goes through toScaledPixels, so at density 2.0 and scale 1.0 it is 24
    // px.
    dialog.getWindow().setBackgroundDrawable(UiUtils.roundedRectDrawable(toScaledPixels(12)));

    final LinearLayout rootLayout = new LinearLayout(activity);
    rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
        , FrameLayout.LayoutParams.MATCH_PARENT));
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    dialog.setContentView(rootLayout);

    final LinearLayout topLayout = new LinearLayout(activity);
    topLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
        , FrameLayout.LayoutParams.WRAP_CONTENT));
    topLayout.setOrientation(LinearLayout.HORIZONTAL);

    TextView messageTextView = new TextView(activity);
    messageTextView.setLayoutParams(new LinearLayout.LayoutParams(toScaledPixels(350), toScaledPixels(35)));
    messageTextView.setText("To continue, tap the following numbers:");
    setScaledTextSize(messageTextView, 18);
    messageTextView.setTextColor(Color.WHITE);
    messageTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER);
    topLayout.addView(messageTextView);

    Button dismissButton = new Button(activity);
    dismissButton.setLayoutParams(new LinearLayout.LayoutParams(toScaledPixels(45)
        , toScaledPixels(45)));
    dismissButton.setGravity(Gravity.TOP | Gravity.RIGHT);
    UiUtils.setBackground(dismissButton, new CloseIconDrawable(activity));
    dismissButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    topLayout.addView(dismissButton);

    rootLayout.addView(topLayout);

    TextView numberSequence = new TextView(activity);
    numberSequence.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
        , toScaledPixels(35)));
    setScaledTextSize(numberSequence, 18);
    numberSequence.setTypeface(Typeface.DEFAULT_BOLD);
    numberSequence.setTextColor(Color.WHITE);
    numberSequence.setGravity(Gravity.CENTER);
    rootLayout.addView(numberSequence);

    correctSequence = new int[3];
    enteredDigits = new ArrayList();

    String instructions = "";

    // Three independent picks from 1–9, so repeats are allowed. The text gets a leading space per
    // digit, for example " THREE SEVEN THREE".
    for (int i = 0; i < 3; i++) {
      // A new Random is made for each pick. nextInt(9) gives an index from 0 to 8, so the value is
      // 1 to 9.
      Digit random = Digit.values()[new Random().nextInt(Digit.values().length)];
      correctSequence[i] = random.value;
      instructions += " " + random;
    }

    numberSequence.setText(instructions);

    // Shows one asterisk per tap, up to four. It is a field so that the click handlers and the
    // reset listener can change it.
    inputView = new TextView(activity);
    inputView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
        , toScaledPixels(25)));
    inputView.setText("");
    setScaledTextSize(inputView, 18);
    inputView.setTypeface(Typeface.DEFAULT_BOLD);
    inputView.setTextColor(Color.WHITE);
    inputView.setGravity(Gravity.CENTER);
    rootLayout.addView(inputView);

    TableLayout circleContainer = new TableLayout(activity);
    LinearLayout.LayoutParams circleContainerParams = new LinearLayout.LayoutParams(
        toScaledPixels(250)
        , toScaledPixels(280));

    circleContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
    circleContainer.setLayoutParams(circleContainerParams);

    // This one params object is shared by all nine buttons. Width 0 with weight 1 splits each row
    // into three equal columns.
    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, toScaledPixels(75), 1.0f);
    layoutParams.setMargins(toScaledPixels(5), toScaledPixels(5), toScaledPixels(5), toScaledPixels(5));

    // index runs 1..9 row by row, so each button's value matches its label.
    int index = 1;
    for (int i = 0; i < 3; i++) {
      TableRow row = new TableRow(activity);

      for (int j = 0; j < 3; j++) {
        Button button = new Button(activity);
        button.setLayoutParams(layoutParams);
        button.setText(Integer.toString(index));
        setScaledTextSize(button, 25);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);

        GradientDrawable normal = new GradientDrawable();
        normal.setShape(GradientDrawable.OVAL);
        normal.setStroke((int) (1 * density), 0xffaaaaaa);
        normal.setColor(0x00000000);

        GradientDrawable pressed = new GradientDrawable();
        pressed.setShape(GradientDrawable.OVAL);
        pressed.setStroke((int) (1 * density), 0xffaaaaaa);
        pressed.setColor(0xffaaaaaa);

        StateListDrawable buttonStates = new StateListDrawable();
        // The pressed state must be added before the empty state set, because the first matching
        // entry wins and an empty set matches everything.
        buttonStates.addState(new int[]{R.attr.state_pressed}, pressed);
        buttonStates.addState(new int[]{}, normal);
        UiUtils.setBackground(button, buttonStates);

        final int value = index;
        button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            // The size is read before this tap is added, so at most four asterisks appear. Taps
            // during the 780 ms reset animation still add digits, which are never checked because
            // the size is already past 3. They are cleared when the animation ends.
            if (enteredDigits.size() < 4) {
              CharSequence currentText = inputView.getText();
              inputView.setText(currentText + "*");
            }

            enteredDigits.add(value);

            // Digits are checked only when exactly three have been entered.
            if (enteredDigits.size() == 3) {
              for (int i = 0; i < 3; i++) {
                // The cast unboxes the raw list's Integer. The first mismatch starts the reset and
                // returns, so later positions are not compared.
                if ((int) enteredDigits.get(i) != correctSequence[i]) {

                  // Shake and fade the input, then reset it.
                  AnimationSet animationSet = new AnimationSet(true);

                  // The offsets are in px. Timeline: right 0–130 ms, left 130–390, back 390–520,
                  // fade 520–780. After the fade, the entries and asterisks are cleared.
                  TranslateAnimation right = new TranslateAnimation(0, 25, 0, 0);
                  right.setDuration(130);

                  TranslateAnimation left = new TranslateAnimation(25, -25, 0, 0);
                  left.setDuration(260);
                  left.setStartOffset(130);

                  TranslateAnimation back = new TranslateAnimation(-25, 0, 0, 0);
                  back.setDuration(130);
                  back.setStartOffset(390);

                  AlphaAnimation fadeAway = new AlphaAnimation(1.0f, 0f);
                  fadeAway.setDuration(260);
                  fadeAway.setStartOffset(520);

                  animationSet.addAnimation(right);
                  animationSet.addAnimation(left);
                  animationSet.addAnimation(back);
                  animationSet.addAnimation(fadeAway);

                  // AnimationSet(true) shares this interpolator with its children, so each of the
                  // four parts decelerates within its own span.
                  animationSet.setInterpolator(new DecelerateInterpolator());

                  animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                      enteredDigits.clear();
                      inputView.setText("");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                  });

                  inputView.startAnimation(animationSet);

                  return;
                }
              }

              // appOpened is set before dismiss so that dismiss does not also call
              // Xplode.dismissPromotion.
              appOpened = true;
              activity.openApp(target, position);
              dialog.dismiss();
            }
          }
        });

        row.addView(button);

        index++;
      }

      circleContainer.addView(row);
    }

    rootLayout.addView(circleContainer);

    // Sets the same root layout again, now that it holds every child view.
    dialog.setContentView(rootLayout);

    return dialog;
  }

  /**
   * Converts dp to px with the screen scale applied. For example, 45 at density 3.0 and scale 1.0
   * gives 135 px; the cast truncates any fraction toward zero.
   */
  private int toScaledPixels(float value) {
    return (int) (value * density * getScale());
  }

  /**
   * The unit stays sp, so the user's font scale still applies on top of getScale.
   */
  private void setScaledTextSize(TextView textView, int size) {
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size * getScale());
  }

  /**
   * Scales down only. For example, a value of 320 from DeviceHelper.getSmallestScreenWidthDp gives 0.8, so
   * toScaledPixels(250) at density 2.0 gives 400 px and 18 sp text becomes 14.4 sp.
   */
  private float getScale() {
    DeviceHelper.getInstance();
    float screenWidth = DeviceHelper.getSmallestScreenWidthDp(activity);
    float baseWidth = 400;
    // A smallest width of 600 dp gives 1.5, which Math.min caps to 1.0.
    return Math.min(screenWidth / baseWidth, 1.0f);
  }

  /**
   * Receives DismissTimerFinishedEvent from the bus and only sets the flag. The promotion itself
   * is dismissed later, when the dialog is dismissed with no app opened.
   */
  @Subscribe
  public void onPromotionDismissedEvent(PromotionEvents.DismissTimerFinishedEvent event) {
    promotionDismissed = true;
  }

  /**
   * The constant names become the instruction words through the enum's default toString. value is
   * what the keypad taps are compared with.
   */
  private enum Digit {
    ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5), SIX(6), SEVEN(7), EIGHT(8), NINE(9);

    int value;

    Digit(int value) {
      this.value = value;
    }
  }
}
