/*
 * Binds the home_block layout's LinearLayout root to its background image and title text. Either
 * inflate overload builds the tree and hands it to bind, which finds both by ID. A missing view
 * raises NullPointerException naming its ID.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.OrpheoTextView;
import com.aldenor.orpheodroidui.R;

public final class HomeBlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView homeBlockImgBackground;

  @NonNull
  public final OrpheoTextView homeBlockTxtTitle;

  private HomeBlockBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView homeBlockImgBackground, @NonNull OrpheoTextView homeBlockTxtTitle) {
    this.rootView = rootView;
    this.homeBlockImgBackground = homeBlockImgBackground;
    this.homeBlockTxtTitle = homeBlockTxtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBlockBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is returned unattached and without parent-based layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching is done by addView below, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.home_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBlockBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If home_block_img_background is absent, id still holds its value when the block exits, and
    // only that ID is reported even when the title is missing too.
    missingId: {
      id = R.id.home_block_img_background;
      ImageView homeBlockImgBackground = rootView.findViewById(id);
      if (homeBlockImgBackground == null) {
        break missingId;
      }

      id = R.id.home_block_txt_title;
      OrpheoTextView homeBlockTxtTitle = rootView.findViewById(id);
      if (homeBlockTxtTitle == null) {
        break missingId;
      }

      // Reached only when both views exist; a root that is not a LinearLayout makes this cast
      // throw ClassCastException.
      return new HomeBlockBinding((LinearLayout) rootView, homeBlockImgBackground,
          homeBlockTxtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
