/*
 * Shows the outcome screen of a quiz for either a right or a wrong answer, reading its answer
 * text, banner message, image, audio, points and next stop from stop properties whose keys depend
 * on the outcome and an optional prefix. onViewCreated styles the views from the theme, renders
 * the HTML answer text with clickable links, starts the image load and the audio download, chains
 * to the next stop and adds points to the tour score. The audio plays only after the download
 * finishes, and only while the isActivityActive flag set by the lifecycle callbacks says the
 * fragment is in the foreground. A saved playback position and playing state carry across
 * recreation through the instance state bundle.
 */
package com.aldenor.orpheodroidui.stop.quizz;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidmodel.SourceDB;
import com.aldenor.orpheodroidmodel.tourml.Asset;
import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.OrpheoTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.presenters.AssetPresenter;
import com.aldenor.orpheodroidui.scenarios.ScenarioManager;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.StopFragment;
import com.aldenor.orpheodroidutils.BetterLinkMovementMethod;

/**
 * Manages a possible answer to a quizz.
 */
public class StopQuizzAnswerFragment extends StopFragment {

    /**
     * Both keys are read from the fragment arguments: a missing victory flag counts as a victory,
     * and a missing prefix falls back to "quizz".
     */
    public static final String EXTRA_VICTORY = "VICTORY";
    public static final String EXTRA_PREFIX = "PREFIX";
    private static final String LOG_TAG = "StopQuizzAnswerFragment";

    protected OrpheoTextView txtMessage;
    protected OrpheoTextView txtAnswer;
    protected ImageView image;
    protected MediaPlayer mediaPlayer;

    /**
     * Filled in by the persistence callback after the download; playAudio does nothing while it is
     * still null.
     */
    protected String audioFilePath;
    /**
     * A value of -1 means there is no saved position; any other value is a playback offset that
     * playAudio seeks to after prepare.
     */
    protected int previousPosition = -1;
    protected boolean isPlaying = true;
    protected Asset audio = null;
    /**
     * Set to true in onViewCreated, onStart and onResume, and to false in onPause, onStop and
     * onDestroy, so a download that finishes in the background does not start the audio.
     */
    protected boolean isActivityActive = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the values written by onSaveInstanceState, so a recreated fragment resumes the
        // audio where it left off.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("PreviousPosition"))
                this.previousPosition = savedInstanceState.getInt("PreviousPosition");
            if (savedInstanceState.containsKey("PreviousPosition"))
                this.isPlaying = savedInstanceState.getBoolean("IsPlaying");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stop_quizz_answer, container, false);
        txtMessage = view.findViewById(R.id.stop_quizz_answer_message);
        txtAnswer = view.findViewById(R.id.stop_quizz_answer_text);
        image = view.findViewById(R.id.stop_quizz_answer_image);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        isActivityActive = true;
        // Runs before any view setup; when it hands off to the chaining stop, the rest of this
        // method still runs on the finishing fragment.
        startNextActivityIfNeeded();

        // The 0 default stands for no theme value, in which case the layout background is kept.
        int color = ThemeManager.getInstance().getColor("theme_quizz_bg_color", 0);
        if (color != 0)
            view.setBackgroundColor(color);

        int colorTextAnswer = ThemeManager.getInstance().getColor("theme_quizz_txt_color", Color.BLACK);
        txtAnswer.setTextColor(colorTextAnswer);
        txtAnswer.setTextSize(FontSize.body1);

        int colorText = ThemeManager.getInstance().getColor("theme_quizz_color_banner_txt", Color.WHITE);
        txtMessage.setTextColor(colorText);
        txtMessage.setTextSize(FontSize.H5);

        // The banner colour follows the outcome; when the matching theme property is missing, the
        // banner keeps its layout colour.
        if (isVictory() && ThemeManager.getInstance().getProperty("theme_quizz_color_banner_right_answer") != null) {
            txtMessage.setBackgroundColor(ThemeManager.getInstance().getProperty("theme_quizz_color_banner_right_answer"));
        } else if (!isVictory() && ThemeManager.getInstance().getProperty("theme_quizz_color_banner_wrong_answer") != null) {
            txtMessage.setBackgroundColor(ThemeManager.getInstance().getProperty("theme_quizz_color_banner_wrong_answer"));
        }

        // For a victory with the default prefix the key is "quizz_answer_text", and for a defeat
        // it is "quizz_lose_text". A missing value becomes an empty string, which also sends the
        // image sizing below to its full-width branch.
        String text = TourMLManager.getInstance().getProperty(mStop, getPropKey("text"));
        if (text == null) text = "";
        Spanned html = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
        txtAnswer.setText(html, TextView.BufferType.SPANNABLE);
        BetterLinkMovementMethod movementMethod = BetterLinkMovementMethod.newInstance();
        // Link clicks are routed to onLinkClicked, which opens the URL inside a stop screen.
        movementMethod.setOnLinkClickListener((textView, url) -> {
            StopQuizzAnswerFragment.this.onLinkClicked(url);
            return true;
        });
        // Turns plain URLs, emails and phone numbers in the text into links, which the movement
        // method set below then handles. Linkify drops the links of the HTML, so they are set again.
        Linkify.addLinks(txtAnswer, Linkify.ALL);
        for (URLSpan link : html.getSpans(0, html.length(), URLSpan.class))
            ((Spannable) txtAnswer.getText()).setSpan(link, html.getSpanStart(link), html.getSpanEnd(link), 0);
        txtAnswer.setMovementMethod(movementMethod);
        String message = TourMLManager.getInstance().getProperty(mStop, getPropKey("message"));

        txtMessage.setText(message);

        // Kept in a field because the download callback reads its first source URI to find the
        // local file.
        audio = TourMLManager.getInstance().getAsset(mTour, mStop, getPropKey("audio"));
        loadImage();
        downloadAssetAudio();

        // Chain to the additional stop if specified
        Stop additionalStop = getChainingStop();
        // A chaining stop is visited only when the tour is known, since the scenario manager needs
        // both.
        if (additionalStop != null && mTour != null) {
            ScenarioManager.visitStop(view.getContext(), mTour, additionalStop);
        }
        updateScore();

        //This hack allows the image to have its size to be set dynamically,
        //depending on the content of the text view "txtAnswer"
        if (getView() != null && !TextUtils.isEmpty(txtAnswer.getText())) {
            // Posting defers the size check until after layout, when the width and height are
            // measured. For example, a 1080x1920 portrait view caps the image height at 960, and a
            // 1920x1080 landscape view caps its width at 960.
            getView().post(() -> {
                if (getView().getWidth() > getView().getHeight()) {
                    int width = (int) (getView().getWidth() / 2f);
                    image.setMaxWidth(width);
                } else {
                    int height = (int) (getView().getHeight() / 2f);
                    image.setMaxHeight(height);
                }
            });
        } else {
            // With no answer text, the image takes the full width instead.
            image.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * A stop whose outcome has no answer text but does have a chaining stop is skipped: this
     * activity is finished and the chaining stop's activity is started in its place.
     */
    private void startNextActivityIfNeeded() {
        String text = TourMLManager.getInstance().getProperty(mStop, getPropKey("text"));
        Stop chainingStop = getChainingStop();
        if (TextUtils.isEmpty(text) && chainingStop != null && getActivity() != null) {
            this.finishActivity();
            Intent intent = StopFactory.stopActivityIntent(getActivity(), chainingStop);
            startActivity(intent);
        }
    }

    @Override
    public void clear() {
        stopAudio();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActivityActive = false;
        stopAudio();
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityActive = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        isActivityActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityActive = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityActive = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // State is written only when a player exists. Any exception from querying the player is
        // caught so that saving state cannot crash the fragment.
        try {
            if (mediaPlayer != null) {
                previousPosition = mediaPlayer.getCurrentPosition();
                outState.putInt("PreviousPosition", previousPosition);
                outState.putBoolean("IsPlaying", mediaPlayer.isPlaying());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public int preferredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onPauseStop() {
        super.onPauseStop();
        stopAudio();
    }

    @Override
    public void resume() {

    }

    @Override
    public Stop getChainingStop() {
        // The prefix here is fixed to "quizz" rather than taken from the arguments, so the key is
        // "quizz_answer_next" or "quizz_lose_next" and its value is a stop id. The default from
        // super is used only when the property is absent, not when the id lookup fails.
        String stopToChainTo = TourMLManager.getInstance().getProperty(mStop, getPropKey("quizz", "next"));
        if (stopToChainTo != null) {
            return TourMLManager.getInstance().getStopById(mTour, stopToChainTo);
        }

        // If we can't find a chaining stop on the current quizz, just use the default chaining stop
        return super.getChainingStop();
    }

    private void onLinkClicked(String url) {
        // Reopens the current stop as a "Poi HTML" screen showing the clicked URL under the stop's
        // title.
        Intent intent = StopFactory.stopActivityIntent(getActivity(), mStop, "Poi HTML");
        //Disable accessibility for link inside stop content
        intent.putExtra("ARG_ENABLE_ACCESSIBILITY", false);
        intent.putExtra("ARG_URL", url);
        intent.putExtra("ARG_TITLE", mStop.getTitle());
        intent.putExtra("ARG_ENABLE_INTERNAL_NAVIGATION", true);
        startActivity(intent);
    }

    protected boolean isVictory() {
        // Without arguments the screen is treated as a victory.
        if (getArguments() == null) return true;
        return getArguments().getBoolean(EXTRA_VICTORY, true);
    }

    private String getPropKey(String prefix, String suffix) {
        // For example, prefix "quizz", suffix "points" and a defeat give "quizz_lose_points".
        return prefix + (isVictory() ? "_answer_" : "_lose_") + suffix;
    }

    private String getPropKey(String suffix) {
        // Depends on arguments being set, because getString is called on them directly.
        return getPropKey(getArguments().getString(EXTRA_PREFIX, "quizz"), suffix);
    }

    /**
     * This method is here to add support for scoring systems in quizz tours. Using a property of the "triggered" stop,
     * a score value can be defined, which will be evaluated, and added to the score of the current tour
     * through the ScenarioManager.
     */
    private void updateScore() {

        Log.d(LOG_TAG, "updateScore()");

        // For example, a victory whose "quizz_answer_points" is "5" adds 5 to the tour score,
        // while a non-numeric value is only logged.
        String fieldName = getPropKey("quizz", "points");
        String score = TourMLManager.getInstance().getProperty(mStop, fieldName);

        if (score != null && mTour != null) {
            try {
                int pointsToAdd = Integer.parseInt(score);
                ScenarioManager.addToScore(getContext(), mTour, pointsToAdd);
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, "updateScore: failed to parse points '" + score + "'", e);
            }

        } else {
            Log.d(LOG_TAG, "updateScore: no score defined in " + fieldName);
        }
    }

    private void downloadAssetAudio() {
        if (audio == null){
            Log.d(getClass().getSimpleName(), "Audio is null");
            return;
        }

        DownloadManager.getInstance().downloadAsset(getContext(), audio, dataPersistence, new DownloadAssetHandler() {
            @Override
            public void onDownloadedAsset(DownloadAsset downloadAssetProgress) {
                // Resolves the downloaded file path through the first source of the asset; a null
                // source leaves audioFilePath unchanged.
                dataPersistence.getSourceByUri(audio.getSourceList().get(0).getUri(), new PersistenceHandler<>() {
                    @Override
                    public void onSuccessLoadSource(SourceDB source) {
                        if (source == null)
                            return;
                        audioFilePath = source.getFilePath();
                    }
                });

                FragmentActivity activity = getActivity();
                // Playback is switched to the UI thread and skipped when the activity has gone
                // away or the fragment is no longer active.
                if (activity != null) activity.runOnUiThread(() -> {
                        if (isActivityActive)
                            playAudio();
                });
            }
        });
    }

    private void playAudio() {
        if (audioFilePath == null) return;
        try {
            // A new player is created on each call; the saved position and playing state decide
            // whether it seeks and starts. On failure it is released and cleared, so the stop and
            // save paths treat it as absent.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioFilePath);
            mediaPlayer.prepare();
            if(previousPosition != -1)
                mediaPlayer.seekTo(previousPosition);
            if(isPlaying)
                mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void stopAudio(){
        // The player is nulled after release, so later calls do nothing and onSaveInstanceState
        // skips saving.
        if(mediaPlayer == null) return;
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    protected void loadImage() {
        // The local variable shadows the ImageView field, which is reached through this.image;
        // when no asset is configured, the view is hidden.
        Asset image = TourMLManager.getInstance().getAsset(mTour, mStop, getPropKey("image"));
        if (image != null) {
            AssetPresenter.INSTANCE.loadBitmapInto(this.image.getContext(), this.dataPersistence, image, this.image);
        } else {
            this.image.setVisibility(View.GONE);
        }
    }
}
