/*
 * Shows a tour's detail screen: a swipeable image gallery whose selected page sets the caption
 * text, a title card, a duration or distance line, themed state-button colours and a restart
 * action. onCreate reads a theme flag before the superclass builds the window so the action bar
 * can overlay the content. initActivity then finds and styles the views. The gallery starts with
 * an empty adapter and is filled only after dataPersistence resolves image URIs to local file
 * paths. Views are resized once, after the first global layout. mImages is shared and edited in
 * place: URIs are rewritten and captions converted.
 */
package com.aldenor.orpheodroidui.tours.details;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.aldenor.orpheodroidcontroller.Image;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.OrpheoTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidutils.ResourceUtils;
import com.aldenor.orpheodroidutils.StringFormat;
import com.aldenor.orpheodroidutils.ui.DispatchScrollView;

import java.util.ArrayList;
import java.util.List;

public class TourActivity extends BaseTourActivity {

	private static final String THEME_TRANSPARENT_NAVBAR = "theme_tour_transparent_navbar";
	private static final String THEME_TRANSPARENT_NAVBAR_FG_COLOR = "theme_tour_transparent_navbar_txt_color";

	protected static float GALLERY_HEIGHT_PERCENTAGE = 0.6f;
	protected static float BUTTON_STATE_MAX_WIDTH_PERCENTAGE = 0.7f;

	protected ViewGroup rootView;
	protected ViewPager2 galleryViewPager;
	protected OrpheoTextView txtDescription;
	protected TourGalleryAdapter galleryAdapter;
	protected ViewGroup galleryOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The flag is read once and used on both sides of super.onCreate, because the window
		// feature can only be requested before it.
		boolean isTransparentNavBar = ThemeManager.getInstance().isProperty(THEME_TRANSPARENT_NAVBAR);
		if (isTransparentNavBar) {
			// Must be called before super.onCreate because of ActionBar
			supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		}

		super.onCreate(savedInstanceState);

		if (isTransparentNavBar) {
			// Make NavBar transparent
			actionBar.setTransparentBackground();

			Integer color = getResources().getColor(R.color.title_text);
			// Fallback order for the foreground colour: the transparent-navbar colour if themed,
			// else theme_nav_bar_text_color if set, else R.color.title_text.
			Integer defColor = ThemeManager.getInstance().getProperty("theme_nav_bar_text_color") != null
					? ThemeManager.getInstance().getProperty("theme_nav_bar_text_color") : color;

			// NavBar foreground color, defaults to the nav bar text color.
			Integer foregroundColor = ThemeManager.getInstance().getColor(THEME_TRANSPARENT_NAVBAR_FG_COLOR, defColor);
			actionBar.setForegroundColor(foregroundColor);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_tour);
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void initActivity(Application application, Bundle savedInstanceState) {
		super.initActivity(application, savedInstanceState);

		if (ThemeManager.getInstance().isProperty(THEME_TRANSPARENT_NAVBAR)) {
			int navBarHeight = getResources().getDimensionPixelSize(R.dimen.navBarHeight);
			// Pushes the navigation view down by the nav bar height so the overlaying transparent
			// action bar does not cover it.
			navigationView.setPadding(0, navBarHeight, 0, 0);
		}
		String actionBarLogoUrl = ThemeManager.getInstance().getAssetUri("theme_actionbar_logo");
		// A themed logo replaces the text title, so the text title is cleared to keep it from
		// showing next to the image.
		if (!TextUtils.isEmpty(actionBarLogoUrl)) {
			actionBar.setTitle("");
			AssetPresenter.INSTANCE.loadBitmapInto(dataPersistence, actionBarLogoUrl, actionBar.getTitleImageView());
		} else {
			actionBar.setTitle(TranslationManager.getInstance().getTranslationForDefaultLocale(this, "title_tour"));
		}

		enableCircleProgress = false;

		rootView = findViewById(R.id.tour_view_container);
		galleryViewPager = findViewById(R.id.tour_gallery_viewpager);
		galleryOverlay = findViewById(R.id.tour_layout_gallery_overlay);

		txtDescription =  findViewById(R.id.tour_txt_description);
		txtDescription.setTextSize(FontSize.caption);

		TextView txtAction = findViewById(R.id.tour_item_action_restart_label);
		String restartBtnLabel = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "restart_button");
		txtAction.setText(restartBtnLabel);
		findViewById(R.id.tour_item_action_restart).setOnClickListener(v -> onRestartClicked());

		// Tour title view
		DispatchScrollView scrollView = findViewById(R.id.tour_scroll_view);
		// Hands the gallery pager to the scroll view as its touch-dispatch target, since the pager
		// sits inside the scrolling content.
		scrollView.setViewToDispatchTouchEvent(galleryViewPager);
		OrpheoTextView txtTitle = findViewById(R.id.tour_txt_title);
		txtTitle.setTextSize(FontSize.H6);
		txtTitle.setText(mTourRef.getTitle());
		CardView cardTitle = findViewById(R.id.tour_card_title);
		// The title card is hidden when the tour has no title.
		cardTitle.setVisibility(TextUtils.isEmpty(txtTitle.getText()) ? View.GONE : View.VISIBLE);

		// Tour Info : Duration
		String durationStr = TourMLManager.getInstance().getProperty(mTourRef, "tour_duration");

		// Duration takes precedence over distance. A non-numeric duration is not rejected: it
		// becomes 0 and is still formatted.
		if (durationStr != null && !durationStr.isEmpty()) {
			int duration = 0;
			try {
				duration = Integer.parseInt(durationStr);
			} catch (NumberFormatException e) {
				duration = 0;
			}

			String minLabel  = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "unit_time_min");
			String hourLabel = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "unit_time_hour");
			txtDuration.setText(StringFormat.getDurationString(duration, minLabel, hourLabel));
		} else {
			String distanceStr = TourMLManager.getInstance().getProperty(mTourRef, "tour_distance");
			if (distanceStr != null && !distanceStr.isEmpty()) {
				// For example a distance of "12.5" is shown as "12.5 km". If neither property is
				// set, txtDuration keeps whatever text it already has.
				txtDuration.setText(String.format("%s km", distanceStr));
			}
		}
		((ViewGroup) txtTitle.getParent()).setContentDescription(txtTitle.getText() + " - " + txtDuration.getText());
		View durationSep = findViewById(R.id.tour_duration_separator);
		// The separator between title and duration is hidden when there is no duration or distance
		// text to separate.
		if (txtDuration.getText().length() == 0) {
			durationSep.setVisibility(View.GONE);
		}

		Integer tourColor = TourMLManager.getInstance().getColorProperty(mTourRef, "tour_color");

		if (tourColor == null)
			tourColor = getResources().getColor(R.color.tour_state_bg);


		Drawable background =  blocStateLayout.getBackground();
		// Only GradientDrawable backgrounds are tinted with the tour colour. Any other drawable
		// keeps its own colour.
		if (background instanceof GradientDrawable){
			((GradientDrawable)background).setColor(ResourceUtils.getSelectableColorStateList(tourColor));
		}

		OrpheoTextView txtDescriptionDefault = findViewById(R.id.tour_description);

		int bgColor = ThemeManager.getInstance().getColor("theme_tour_details_bg_color", getResources().getColor(R.color.tour_bg));
		rootView.setBackgroundColor(bgColor);
		txtDescriptionDefault.setBackgroundColor(bgColor);
		cardTitle.setCardBackgroundColor(bgColor);


		// One themed colour is shared by the state text, the state icon, the circle progress and
		// tourProgressColor, so they always match.
		int stateBlocColor = ThemeManager.getInstance().getColor("theme_tour_state_btn_fg_color", getResources().getColor(R.color.tour_state_image_bg));
		txtState.setTextColor(stateBlocColor);
		stateImage.setColorFilter(stateBlocColor);
		circleProgress.setTextColor(stateBlocColor);

		tourProgressColor = stateBlocColor;

		initGalleryView();
		updateViewsSize();
		// onPageSelected reads mImages directly rather than the adapter, so the first caption can
		// show before the async image load finishes.
		onPageSelected(0);

		int textColorDefault = ThemeManager.getInstance().getColor("theme_tour_text_color", Color.BLACK);
		txtDuration.setTextColor(textColorDefault);
		txtTitle.setTextColor(textColorDefault);
		durationSep.setBackgroundColor(textColorDefault);
		txtDescriptionDefault.setTextColor(textColorDefault);

		txtState.setTextSize(FontSize.body1);
		txtDuration.setTextSize(FontSize.H6);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every onStart, so returning to the screen after starting a chained tour
		// reveals the restart button.
		boolean isRestartable = ScenarioManager.hasChaining(mTour) && ScenarioManager.isTourStarted(this, mTour.getId());
		findViewById(R.id.tour_item_action_restart).setVisibility(isRestartable ? View.VISIBLE : View.GONE);
	}

	protected void initGalleryView() {
		if (mImages != null && !mImages.isEmpty()) {
			// The adapter starts with an empty list. onGalleryDataLoaded swaps in mImages once the
			// paths are resolved.
			galleryAdapter = new TourGalleryAdapter(new ArrayList<Image>());
			galleryViewPager.setAdapter(galleryAdapter);
			galleryViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
				@Override
				public void onPageSelected(int position) {
					TourActivity.this.onPageSelected(position);
				}
			});

			// Tour description images.
			String[] imagesProvidersIds = new String[mImages.size()];
			for (int i = 0; i < mImages.size(); i++) {
				imagesProvidersIds[i] = mImages.get(i).uri;
			}

			dataPersistence.getSourcesByUris(new PersistenceHandler<>() {
				@Override
				public void onSuccessLoadSources(List<SourceDB> sources) {

					for(SourceDB source : sources) {
						for(Image image : mImages) {
							// A source matches when its file name appears anywhere in the image
							// URI. For example, ".../media/a.jpg" matches file name "a.jpg" and is
							// replaced by that source's local path. When several sources match,
							// the last one wins. Images with no match keep their original URI.
							if (image.uri.lastIndexOf(source.getFileName()) != -1) {
								image.uri = source.getFilePath();
							}
						}
					}

					// This is called only from the success callback, so the adapter never receives
					// images with URIs that have not yet been rewritten.
					onGalleryDataLoaded();
				}
			}, imagesProvidersIds);

		}
	}

	protected void onGalleryDataLoaded() {
		galleryAdapter.setImages(mImages);
	}

	protected void updateViewsSize() {
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// Remove myself as a listener to detect layout changes.
				rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				TourActivity.this.onGlobalLayout();

			}

		});
	}

	protected void onGlobalLayout() {
		// After global layout, we resize views.
		int galleryHeight = (int) (rootView.getHeight() * GALLERY_HEIGHT_PERCENTAGE);
		galleryViewPager.getLayoutParams().height = galleryHeight;
		galleryViewPager.requestLayout();
		// The overlay gets the same height as the gallery so it lines up with the gallery.
		galleryOverlay.getLayoutParams().height = galleryHeight;
		galleryOverlay.requestLayout();
		int maxWidth = (int) (rootView.getWidth() * BUTTON_STATE_MAX_WIDTH_PERCENTAGE);
		txtState.setMaxWidth(maxWidth);
	}

	public void onPageSelected(int position) {
		// Positions past the end of the list are ignored.
		if (position >= mImages.size()) {
			return;
		}

		Image media = mImages.get(position);

		// Image description
		if (media.description != null && media.description.isEmpty() == false) {
			// Paragraph tags are turned into line breaks: "<p>A</p><p>B</p>" becomes
			// "A<br/>B<br/>". The result is written back into media.description. Selecting the
			// page again leaves it unchanged, because no <p> tags remain.
			media.description = media.description.replace("<p>", "");
			media.description = media.description.replace("</p>", "<br/>");
			txtDescription.setText(Html.fromHtml(media.description));
			txtDescription.setVisibility(View.VISIBLE);
		} else {
			txtDescription.setVisibility(View.GONE);
		}
	}

}
