/*
 * Modal dialog whose only content is an ImageView showing a drawable with a rotate animation,
 * sized at twice the portrait image dimensions. The constructor applies the custom dialog style
 * and builds the view at once, so the dialog only needs show and dismiss.
 */
package com.prilevex.battery.helpers;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.prilevex.battery.R;

public class ProgressDialog extends Dialog {
  public ProgressDialog(Context context) {
    super(context, R.style.CustomProgressDialog);
    setupView(context, R.drawable.reload_progress_white);
  }

  private void setupView(Context context,int dialogResource) {
    // Both flags are cleared, so neither an outside touch nor Back closes it; the caller must
    // dismiss it.
    setCanceledOnTouchOutside(false);
    setCancelable(false);

    ImageView imageView = new ImageView(context);

    imageView.setImageResource(dialogResource);
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    Animation imageAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_progress);

    // getDimensionPixelSize converts to pixels before doubling, e.g. 48 px becomes a 96 px side.
    int width = context.getResources().getDimensionPixelSize(R.dimen.image_potrait_width_main) * 2;
    int height = context.getResources().getDimensionPixelSize(R.dimen.image_potrait_height_main) * 2;

    setContentView(imageView, new ViewGroup.LayoutParams(width, height));
    imageView.setAnimation(imageAnimation);
    imageView.invalidate();
  }
}
