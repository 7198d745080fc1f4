package com.quaderia.sdk.internal.ui.parentalgate;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.quaderia.sdk.internal.promo.model.properties.Target;
import com.quaderia.sdk.promotion.PromotionActivity;

/**
 * A dialog fragment, displays a number puzzle.
 */
@TargetApi(11)
public final class PromotionDialogFragment extends DialogFragment {

  /**
   * Creates new instance of PromotionDialogFragment.
   *
   * @param target Target which will be opened, if the correct numbers are entered.
   * @param position  Position of the target.
   * @return New instance of PromotionDialogFragment.
   */
  public static PromotionDialogFragment newInstance(Target target, int position) {
    // The target and position go into the arguments Bundle, which is kept when the system
    // recreates the fragment.
    PromotionDialogFragment fragment = new PromotionDialogFragment();

    Bundle bundle = new Bundle();
    bundle.putParcelable("target", target);
    bundle.putInt("position", position);

    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Target target = getArguments().getParcelable("target");
    int position = getArguments().getInt("position");

    // The hosting activity must be a PromotionActivity, or the cast throws. A recreated fragment
    // builds a new dialog with a new random sequence.
    PromotionActivity promotionActivity = (PromotionActivity) getActivity();
    NumberPuzzleDialog puzzle = new NumberPuzzleDialog();
    Dialog dialog = puzzle.createDialog(promotionActivity, target, position);

    return dialog;
  }
}
