/*
 * Binds the dialog_tour_download layout to three typed views: a close image, a CircleProgress and
 * a spinner ProgressBar. Either inflate overload builds the tree and passes its root to bind. bind
 * finds the three IDs in turn and returns a binding only when all exist. Otherwise it throws
 * NullPointerException with the first missing ID's resource name.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ui.CircleProgress;

public final class DialogTourDownloadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView dialogTourDownloadBtnClose;

  @NonNull
  public final CircleProgress dialogTourDownloadCircleProgress;

  @NonNull
  public final ProgressBar dialogTourDownloadSpinner;

  /**
   * Private, so a binding exists only after bind has found all three views.
   */
  private DialogTourDownloadBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView dialogTourDownloadBtnClose,
      @NonNull CircleProgress dialogTourDownloadCircleProgress,
      @NonNull ProgressBar dialogTourDownloadSpinner) {
    this.rootView = rootView;
    this.dialogTourDownloadBtnClose = dialogTourDownloadBtnClose;
    this.dialogTourDownloadCircleProgress = dialogTourDownloadCircleProgress;
    this.dialogTourDownloadSpinner = dialogTourDownloadSpinner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTourDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTourDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters here; attaching happens below so bind
    // gets the dialog root itself.
    View root = inflater.inflate(R.layout.dialog_tour_download, parent, false);
    // The parent must be non-null when attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTourDownloadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each break leaves id holding the ID whose lookup returned null, so the error names the first
    // missing one in this order: close button, circle progress, spinner.
    missingId: {
      id = R.id.dialog_tour_download_btn_close;
      ImageView dialogTourDownloadBtnClose = rootView.findViewById(id);
      if (dialogTourDownloadBtnClose == null) {
        break missingId;
      }

      id = R.id.dialog_tour_download_circle_progress;
      CircleProgress dialogTourDownloadCircleProgress = rootView.findViewById(id);
      if (dialogTourDownloadCircleProgress == null) {
        break missingId;
      }

      id = R.id.dialog_tour_download_spinner;
      ProgressBar dialogTourDownloadSpinner = rootView.findViewById(id);
      if (dialogTourDownloadSpinner == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout, or this cast throws ClassCastException.
      return new DialogTourDownloadBinding((RelativeLayout) rootView, dialogTourDownloadBtnClose,
          dialogTourDownloadCircleProgress, dialogTourDownloadSpinner);
    }
    // With the spinner absent, the message ends in id/dialog_tour_download_spinner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
