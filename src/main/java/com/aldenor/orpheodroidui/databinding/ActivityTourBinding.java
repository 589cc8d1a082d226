/*
 * Gives typed access to the views of the activity_tour layout, whose root bind requires to be a
 * DrawerLayout. Instances come only from bind, reached either directly or through an inflate
 * overload. bind takes the root as drawerLayout, then resolves nineteen IDs in a fixed order and
 * creates the binding only when all are present. Because the first missing ID ends the search with
 * a NullPointerException, every public field is non-null once a binding exists. The root is
 * reachable both through getRoot and through the drawerLayout field.
 */
package com.aldenor.orpheodroidui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.aldenor.orpheodroidui.OrpheoTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.ui.CircleProgress;
import com.aldenor.orpheodroidutils.ui.DispatchScrollView;

public final class ActivityTourBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; it is the same object that drawerLayout holds.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Filled from the cast root, not by an ID lookup, so it can never be the missing view named in
   * the error.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final CardView tourCardTitle;

  @NonNull
  public final OrpheoTextView tourDescription;

  @NonNull
  public final OrpheoTextView tourDuration;

  @NonNull
  public final FrameLayout tourDurationSeparator;

  @NonNull
  public final ViewPager2 tourGalleryViewpager;

  @NonNull
  public final RelativeLayout tourItemAction;

  @NonNull
  public final LinearLayout tourItemActionRestart;

  @NonNull
  public final OrpheoTextView tourItemActionRestartLabel;

  @NonNull
  public final LinearLayout tourItemActions;

  @NonNull
  public final CircleProgress tourItemProgressPercentage;

  @NonNull
  public final OrpheoTextView tourItemState;

  @NonNull
  public final ImageView tourItemStateImage;

  @NonNull
  public final RelativeLayout tourItemStateImageLayout;

  @NonNull
  public final RelativeLayout tourLayoutGalleryOverlay;

  @NonNull
  public final DispatchScrollView tourScrollView;

  @NonNull
  public final OrpheoTextView tourTxtDescription;

  @NonNull
  public final OrpheoTextView tourTxtTitle;

  @NonNull
  public final RelativeLayout tourViewContainer;

  /**
   * Private, so instances come only from bind; the references are stored as given, with no checks
   * of their own.
   */
  private ActivityTourBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull NavigationView navigationView, @NonNull CardView tourCardTitle,
      @NonNull OrpheoTextView tourDescription, @NonNull OrpheoTextView tourDuration,
      @NonNull FrameLayout tourDurationSeparator, @NonNull ViewPager2 tourGalleryViewpager,
      @NonNull RelativeLayout tourItemAction, @NonNull LinearLayout tourItemActionRestart,
      @NonNull OrpheoTextView tourItemActionRestartLabel, @NonNull LinearLayout tourItemActions,
      @NonNull CircleProgress tourItemProgressPercentage, @NonNull OrpheoTextView tourItemState,
      @NonNull ImageView tourItemStateImage, @NonNull RelativeLayout tourItemStateImageLayout,
      @NonNull RelativeLayout tourLayoutGalleryOverlay, @NonNull DispatchScrollView tourScrollView,
      @NonNull OrpheoTextView tourTxtDescription, @NonNull OrpheoTextView tourTxtTitle,
      @NonNull RelativeLayout tourViewContainer) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.navigationView = navigationView;
    this.tourCardTitle = tourCardTitle;
    this.tourDescription = tourDescription;
    this.tourDuration = tourDuration;
    this.tourDurationSeparator = tourDurationSeparator;
    this.tourGalleryViewpager = tourGalleryViewpager;
    this.tourItemAction = tourItemAction;
    this.tourItemActionRestart = tourItemActionRestart;
    this.tourItemActionRestartLabel = tourItemActionRestartLabel;
    this.tourItemActions = tourItemActions;
    this.tourItemProgressPercentage = tourItemProgressPercentage;
    this.tourItemState = tourItemState;
    this.tourItemStateImage = tourItemStateImage;
    this.tourItemStateImageLayout = tourItemStateImageLayout;
    this.tourLayoutGalleryOverlay = tourLayoutGalleryOverlay;
    this.tourScrollView = tourScrollView;
    this.tourTxtDescription = tourTxtDescription;
    this.tourTxtTitle = tourTxtTitle;
    this.tourViewContainer = tourViewContainer;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTourBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so no parent-based layout parameters are applied and the root is
    // returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachment off keeps root pointing at the layout's own top view; the caller's
    // attachToParent is honoured by the addView below.
    View root = inflater.inflate(R.layout.activity_tour, parent, false);
    // attachToParent true needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTourBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup leaves this labelled block while id still holds that lookup's ID, which the
    // code after the block reports.
    missingId: {
      // This cast runs before id is set, so a root that is not a DrawerLayout throws
      // ClassCastException here and never reaches the missing-ID message; Java's
      // definite-assignment rule still holds because every break below follows an assignment to
      // id.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.navigation_view;
      // findViewById also checks rootView itself and all its descendants; a view with this ID of
      // another class fails on assignment with ClassCastException.
      NavigationView navigationView = rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      id = R.id.tour_card_title;
      CardView tourCardTitle = rootView.findViewById(id);
      if (tourCardTitle == null) {
        break missingId;
      }

      id = R.id.tour_description;
      OrpheoTextView tourDescription = rootView.findViewById(id);
      if (tourDescription == null) {
        break missingId;
      }

      id = R.id.tour_duration;
      OrpheoTextView tourDuration = rootView.findViewById(id);
      if (tourDuration == null) {
        break missingId;
      }

      id = R.id.tour_duration_separator;
      FrameLayout tourDurationSeparator = rootView.findViewById(id);
      if (tourDurationSeparator == null) {
        break missingId;
      }

      id = R.id.tour_gallery_viewpager;
      ViewPager2 tourGalleryViewpager = rootView.findViewById(id);
      if (tourGalleryViewpager == null) {
        break missingId;
      }

      id = R.id.tour_item_action;
      RelativeLayout tourItemAction = rootView.findViewById(id);
      if (tourItemAction == null) {
        break missingId;
      }

      id = R.id.tour_item_action_restart;
      LinearLayout tourItemActionRestart = rootView.findViewById(id);
      if (tourItemActionRestart == null) {
        break missingId;
      }

      id = R.id.tour_item_action_restart_label;
      OrpheoTextView tourItemActionRestartLabel = rootView.findViewById(id);
      if (tourItemActionRestartLabel == null) {
        break missingId;
      }

      id = R.id.tour_item_actions;
      LinearLayout tourItemActions = rootView.findViewById(id);
      if (tourItemActions == null) {
        break missingId;
      }

      id = R.id.tour_item_progress_percentage;
      // The result is cast to CircleProgress, so a view with this ID of another class fails on
      // assignment with ClassCastException.
      CircleProgress tourItemProgressPercentage = rootView.findViewById(id);
      if (tourItemProgressPercentage == null) {
        break missingId;
      }

      id = R.id.tour_item_state;
      OrpheoTextView tourItemState = rootView.findViewById(id);
      if (tourItemState == null) {
        break missingId;
      }

      id = R.id.tour_item_state_image;
      ImageView tourItemStateImage = rootView.findViewById(id);
      if (tourItemStateImage == null) {
        break missingId;
      }

      id = R.id.tour_item_state_image_layout;
      RelativeLayout tourItemStateImageLayout = rootView.findViewById(id);
      if (tourItemStateImageLayout == null) {
        break missingId;
      }

      id = R.id.tour_layout_gallery_overlay;
      RelativeLayout tourLayoutGalleryOverlay = rootView.findViewById(id);
      if (tourLayoutGalleryOverlay == null) {
        break missingId;
      }

      id = R.id.tour_scroll_view;
      DispatchScrollView tourScrollView = rootView.findViewById(id);
      if (tourScrollView == null) {
        break missingId;
      }

      // tour_txt_description is a separate ID from tour_description checked earlier, and both must
      // be present.
      id = R.id.tour_txt_description;
      OrpheoTextView tourTxtDescription = rootView.findViewById(id);
      if (tourTxtDescription == null) {
        break missingId;
      }

      id = R.id.tour_txt_title;
      OrpheoTextView tourTxtTitle = rootView.findViewById(id);
      if (tourTxtTitle == null) {
        break missingId;
      }

      id = R.id.tour_view_container;
      RelativeLayout tourViewContainer = rootView.findViewById(id);
      if (tourViewContainer == null) {
        break missingId;
      }

      // Reached only after all nineteen lookups succeed; rootView is passed twice, once as the
      // private root and once as drawerLayout.
      return new ActivityTourBinding((DrawerLayout) rootView, drawerLayout, navigationView,
          tourCardTitle, tourDescription, tourDuration, tourDurationSeparator, tourGalleryViewpager,
          tourItemAction, tourItemActionRestart, tourItemActionRestartLabel, tourItemActions,
          tourItemProgressPercentage, tourItemState, tourItemStateImage, tourItemStateImageLayout,
          tourLayoutGalleryOverlay, tourScrollView, tourTxtDescription, tourTxtTitle,
          tourViewContainer);
    }
    // With tour_scroll_view absent, the message ends in id/tour_scroll_view, and later IDs such as
    // tour_txt_title are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
