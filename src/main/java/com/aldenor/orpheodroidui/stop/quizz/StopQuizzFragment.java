package com.aldenor.orpheodroidui.stop.quizz;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidui.OrpheoTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.stop.StopFactory;
import com.aldenor.orpheodroidui.stop.StopFragment;

import java.util.HashMap;

/**
 * Base class for quiz stops. Subclasses build answer views whose tags are matched against the IDs
 * in answersIndex.
 */
public abstract class StopQuizzFragment extends StopFragment {

    // ******************** //

    /**
     * Key for the previous position
     */
    private static final String SAVED_INSTANCE_PREVIOUS_POSITION = "PreviousPosition";

    /**
     * Key for the playing state
     */
    private static final String SAVED_INSTANCE_IS_PLAYING = "IsPlaying";

    /**
     * Key for the answer map
     */
    private static final String SAVED_INSTANCE_ANSWERS = "SAVED_INSTANCE_ANSWERS";


    // ******************** //

    //Position and state member fields
    protected int previousPosition = -1;
    /**
     * Playback state that is restored into the audio component in onResume.
     */
    protected boolean isPlaying = true;

    // Tells if an answer was selected and the correspondent answer proposition animation is running
    protected boolean checkingAnswer = false;

    // Colors to be used in case of either right or wrong answer
    protected int colorRightAnswer, colorWrongAnswer;

    // StopQuizzAudioComponent - Auxiliary class that abstracts the logic that controls audio playback
    protected StopQuizzAudioComponent stopAudioComponent = null;

    // Value of the question to be displayed (retrieved from the TourML specification)
    protected String question;

    // Array of the possible answers IDs (retrieved from the TourML specification)
    protected String[] answersIndex;

    // Instances of the OrpheoTextView class
    protected OrpheoTextView questionTextView;

    // Hash used to sync the correct answers selected by the user with their IDs
    protected HashMap<String, Boolean> answers = new HashMap<>();

    // Animations
    protected Animation badAnswerAnimation;
    protected Animation goodAnswerAnimation;

    /**
     * The answers map is restored from saved state, so answers already found survive activity
     * recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        badAnswerAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        goodAnswerAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.quizz_good_answer);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_INSTANCE_PREVIOUS_POSITION))
                this.previousPosition = savedInstanceState.getInt(SAVED_INSTANCE_PREVIOUS_POSITION);
            if (savedInstanceState.containsKey(SAVED_INSTANCE_IS_PLAYING))
                this.isPlaying = savedInstanceState.getBoolean(SAVED_INSTANCE_IS_PLAYING);
            if (savedInstanceState.containsKey(SAVED_INSTANCE_ANSWERS))
                this.answers = (HashMap<String, Boolean>) savedInstanceState.getSerializable(SAVED_INSTANCE_ANSWERS);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The audio component exists only after the view is created, which is why every lifecycle
        // delegate checks it for null.
        stopAudioComponent = new StopQuizzAudioComponent(dataPersistence);
        stopAudioComponent.init(this, (ViewGroup)view);

        int color = ThemeManager.getInstance().getColor("theme_quizz_bg_color", 0);
        if (color != 0)
            view.setBackgroundColor(color);

        colorRightAnswer = ThemeManager.getInstance().getColor("theme_quizz_color_right_answer", Color.GREEN);
        colorWrongAnswer = ThemeManager.getInstance().getColor("theme_quizz_color_wrong_answer", Color.RED);

        question = TourMLManager.getInstance().getProperty(mStop, "quizz_question_text");

        // The IDs of the right answers are separated by whitespace; for example, "a2 a5" becomes
        // ["a2", "a5"].
        String answersIndexes = TourMLManager.getInstance().getProperty(mStop, "quizz_answers_index");
        if (answersIndexes != null)
            answersIndex = answersIndexes.trim().split("\\s+");
    }

    @Override
    public int preferredScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }

    @Override
    public void pause() {
        if (stopAudioComponent != null) stopAudioComponent.pause();
    }

    @Override
    public void resume() {
        if (stopAudioComponent != null) stopAudioComponent.resume();
    }

    /**
     * The position is read before stopping, so that resumeState can return to it later.
     */
    @Override
    public void onPauseStop(){
        super.onPauseStop();
        if (stopAudioComponent != null) {
            previousPosition = stopAudioComponent.getCurrentPosition();
            stopAudioComponent.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stopAudioComponent != null) {
            stopAudioComponent.stop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (stopAudioComponent != null) stopAudioComponent.attach();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onStop() {
        super.onStop();
        if (stopAudioComponent != null) stopAudioComponent.detach();
    }

    /**
     * Restores audio playback and logs a screen view with the quiz screen name and the concrete
     * class name.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (stopAudioComponent != null) stopAudioComponent.resumeState(isPlaying, previousPosition);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME , getResources().getString(R.string.analytics_screen_poi_quizz));
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(getContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    @Override
    public void clear() {
        if (stopAudioComponent != null) stopAudioComponent.stop();
    }

    /**
     * The answers map is saved even when there is no player; an exception is printed rather than
     * thrown.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            if (stopAudioComponent != null && stopAudioComponent.getMediaPlayerController() != null) {
                previousPosition = stopAudioComponent.getMediaPlayerController().getCurrentPosition();
                outState.putInt(StopQuizzFragment.SAVED_INSTANCE_PREVIOUS_POSITION, previousPosition);
                outState.putBoolean(StopQuizzFragment.SAVED_INSTANCE_IS_PLAYING, stopAudioComponent.isPlaying());
            }
            if (answers != null) {
                outState.putSerializable(StopQuizzFragment.SAVED_INSTANCE_ANSWERS, answers);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * animateGreen creates a green view over the answer proposition and plays an animation in the correct answer case.
     * @param answerPropositionView
     * The view of the answer proposition whose parent is animated.
     */
    protected void animateGreen(final View answerPropositionView) {

        // Overlay a layout with the right answer color on the answer proposition
        RelativeLayout greenLayout =
                new RelativeLayout(answerPropositionView.getContext());
        greenLayout.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        greenLayout.setBackgroundColor(colorRightAnswer);
        ((ViewGroup) answerPropositionView.getParent()).addView(greenLayout);
        // Animate the green background to flash
        ((ViewGroup) answerPropositionView.getParent()).startAnimation(goodAnswerAnimation);

        // The 1300 ms delay lets the flash animation play before the outcome is checked. Clearing
        // checkingAnswer afterwards lets clicks through again. The green overlay is left in place
        // on purpose.
        new Handler().postDelayed(() -> {
            checkAllAnswers(true);
            checkingAnswer = false;
        }, 1300);
    }

    /**
     * animateRed creates a red view over the answer proposition and plays an animation in the wrong answer case.
     * @param answerPropositionView
     * The view of the answer proposition whose parent is animated.
     */
    protected void animateRed(final View answerPropositionView) {
        // Overlay a layout with the wrong answer color on the answer proposition
        final RelativeLayout redLayout =
                new RelativeLayout(answerPropositionView.getContext());
        redLayout.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        redLayout.setBackgroundColor(colorWrongAnswer);
        ((ViewGroup) answerPropositionView.getParent()).addView(redLayout);
        // Animate the red background to flash
        ((ViewGroup) answerPropositionView.getParent()).startAnimation(badAnswerAnimation);

        // The red overlay is removed after the delay, so the wrong answer can be seen again.
        new Handler().postDelayed(() -> {
            ((ViewGroup) answerPropositionView.getParent()).removeView(redLayout);
            checkAllAnswers(false);
            checkingAnswer = false;
        }, 1300);
    }

    /**
     * Checks if all the quizz questions were correctly answered and launches the final answer activity.
     */
    protected void checkAllAnswers(boolean rightAnswer) {
            // The quiz counts as finished only when every ID in answersIndex is recorded as true.
            // Wrong clicks are never stored, so without a lose text the question stays open after
            // a wrong answer.
            if (this.answersIndex != null) {
                boolean finished = true;
                for (String answerId : answersIndex) {
                    if ((answers.get(answerId) == null) || (!answers.get(answerId))) {
                        finished = false;
                    }
                }
                if (finished) { // Check if all the quizz answers were completed correctly
                    startAnswerActivity(true);
                } else if (!rightAnswer && isDefeatEnabled()) { // Otherwise show the defeat screen after a wrong answer if one is configured
                    startAnswerActivity(false);
                }
            }
    }

    /**
     * Launchs the final result Activity and defines if is an error or success.
     * @param victory
     * The boolean if true represents a victory/success and if false a defeat/error.
     */
    protected void startAnswerActivity(boolean victory) {
        // The question activity is finished so that going back does not return to it. EXTRA_PREFIX
        // is not set, so the answer screen uses the "quizz" prefix.
        FragmentActivity context = getActivity();
        if (context != null && mStop != null) {
            Intent activityIntent = StopFactory.stopActivityIntent(context, mStop, "StopQuizzAnswerFragment");
            activityIntent.putExtra(StopQuizzAnswerFragment.EXTRA_VICTORY, victory);
            this.finishActivity();
            startActivity(activityIntent);
        }
    }

    /**
     * It checks if a defeat screen can be shown to the user
     *
     * @return True in case a lose text is configured in the tour
     */
    protected boolean isDefeatEnabled() {
        // Defeat is possible only when the stop defines "quizz_lose_text".
        return TourMLManager.getInstance().getProperty(mStop, "quizz_lose_text") != null;
    }

    /**
     * This method listens to the answer click and finds the tag that was pressed by tge user.
     * Then it checks it with the steps going to do the questions and decide between victory or defeat.
     * It also plays animations in both cases.
     * @param view
     * The view of the clicked answer
     */
    protected void onAnswerViewClicked(View view) {
        // Ignores clicks while an answer animation is running.
        if (checkingAnswer) {
            return;
        }
        checkingAnswer = true;

        if (this.answersIndex == null)
            return;

        boolean correct = false;
        // The view tag is compared with each right-answer ID, and a match is recorded as found.
        for (String rightAnswerId : this.answersIndex) {
            if (view.getTag().equals(rightAnswerId)) {
                answers.put(rightAnswerId, true);
                correct = true;
            }
        }
        if (correct) { // If the answer is right
            animateGreen(view);
        } else { // If the answer is wrong
            animateRed(view);
        }
    }
}
