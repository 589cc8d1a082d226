/*
 * Binds the activity_matching layout to typed fields for two recycler views, their containers, a
 * progress bar and the question text. Either inflate overload builds the tree and delegates to
 * bind, which looks up six IDs under the root and builds the binding only when all are found.
 * Otherwise it throws NullPointerException naming the first absent ID. The RelativeLayout root is
 * exposed twice, as getRoot and as wrapperRelativeLayout.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.aldenor.orpheodroidui.OrpheoTextView;
import com.aldenor.orpheodroidui.R;

public final class ActivityMatchingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView answersRecyclerView;

  @NonNull
  public final RelativeLayout answersRelativeLayout;

  @NonNull
  public final FrameLayout optionsLayout;

  @NonNull
  public final RecyclerView optionsRecyclerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final OrpheoTextView questionTextView;

  /**
   * Same object as rootView; bind fills it from the root itself, not from an ID lookup.
   */
  @NonNull
  public final RelativeLayout wrapperRelativeLayout;

  /**
   * Private, so only bind creates instances, and only after its null checks.
   */
  private ActivityMatchingBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView answersRecyclerView, @NonNull RelativeLayout answersRelativeLayout,
      @NonNull FrameLayout optionsLayout, @NonNull RecyclerView optionsRecyclerView,
      @NonNull ProgressBar progressBar, @NonNull OrpheoTextView questionTextView,
      @NonNull RelativeLayout wrapperRelativeLayout) {
    this.rootView = rootView;
    this.answersRecyclerView = answersRecyclerView;
    this.answersRelativeLayout = answersRelativeLayout;
    this.optionsLayout = optionsLayout;
    this.optionsRecyclerView = optionsRecyclerView;
    this.progressBar = progressBar;
    this.questionTextView = questionTextView;
    this.wrapperRelativeLayout = wrapperRelativeLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMatchingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMatchingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters, but attaching is left to the step below so that bind
    // receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.activity_matching, parent, false);
    // A null parent with attachToParent true fails here with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMatchingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On a null lookup, id still holds that lookup's ID, which the code after the block turns into
    // the error message; later IDs are not checked.
    missingId: {
      id = R.id.answersRecyclerView;
      RecyclerView answersRecyclerView = rootView.findViewById(id);
      if (answersRecyclerView == null) {
        break missingId;
      }

      id = R.id.answersRelativeLayout;
      RelativeLayout answersRelativeLayout = rootView.findViewById(id);
      if (answersRelativeLayout == null) {
        break missingId;
      }

      id = R.id.optionsLayout;
      FrameLayout optionsLayout = rootView.findViewById(id);
      if (optionsLayout == null) {
        break missingId;
      }

      id = R.id.optionsRecyclerView;
      RecyclerView optionsRecyclerView = rootView.findViewById(id);
      if (optionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.questionTextView;
      // The result is cast to OrpheoTextView, so a view with this ID of another class gives
      // ClassCastException here.
      OrpheoTextView questionTextView = rootView.findViewById(id);
      if (questionTextView == null) {
        break missingId;
      }

      // No lookup and no null check here: if the root is not a RelativeLayout, this cast throws
      // ClassCastException instead of the missing-ID error.
      RelativeLayout wrapperRelativeLayout = (RelativeLayout) rootView;

      return new ActivityMatchingBinding((RelativeLayout) rootView, answersRecyclerView,
          answersRelativeLayout, optionsLayout, optionsRecyclerView, progressBar, questionTextView,
          wrapperRelativeLayout);
    }
    // With progressBar absent, the message ends in id/progressBar and questionTextView is never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
