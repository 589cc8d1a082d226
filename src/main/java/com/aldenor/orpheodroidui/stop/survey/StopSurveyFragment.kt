/*
 * A survey stop screen that fills a question, an optional image, a send button, custom colors and
 * up to eleven radio answers from the current stop's properties, and hides the star rating bar
 * once any answer exists. The views are bound in onCreateView, and onViewCreated and the send path
 * rely on that binding having run first. On send, the value is either the 1-based position of the
 * checked radio button or the star rating. That value goes to analytics, then the activity
 * finishes and the stop named by the next-POI property is opened, if one is found.
 */
package com.aldenor.orpheodroidui.stop.survey

import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat

import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager
import com.aldenor.orpheodroidui.FontSize
import com.aldenor.orpheodroidui.OrpheoTextView
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.managers.AnalyticsManager
import com.aldenor.orpheodroidui.presenters.AssetPresenter
import com.aldenor.orpheodroidui.stop.StopFactory
import com.aldenor.orpheodroidui.stop.StopFragment

/**
 * Default POI implementation for "survey".
 *
 *
 * XML layout: see R.layout.stop_survey
 *
 * Properties:
 * - survey_question: the question(s)
 * - survey_image: image associated to the survey
 * - survey_next_poi_ref: destination _refkey when the visitor answers something
 */
open class StopSurveyFragment : StopFragment() {
    /**
     * Bound in onCreateView; reading them before that throws UninitializedPropertyAccessException.
     */
    protected lateinit var txtQuestion: OrpheoTextView
    protected lateinit var imgSurvey: ImageView
    protected lateinit var ratingBar: RatingBar

    protected lateinit var btnSend: TextView

    /**
     * Lets the screen follow the sensor in any orientation while still honouring the user's
     * rotation lock.
     */
    override fun preferredScreenOrientation(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.stop_survey, container, false)

        txtQuestion = rootView.findViewById(R.id.stop_survey_txt_question)
        imgSurvey = rootView.findViewById(R.id.stop_survey_img)
        btnSend = rootView.findViewById(R.id.stop_survey_btn_send)
        ratingBar = rootView.findViewById(R.id.stop_survey_rating_bar)

        return rootView
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        // A missing keycode shows a dialog that cannot be dismissed and whose OK button finishes
        // the activity; the setup below still runs behind it.
        if(TourMLManager.getInstance().getIntProperty(mStop, "keycode") == null) {
            // Missing keycode !
            val ctx = rootView.context
            AlertDialog.Builder(ctx)
                    .setTitle("Error")
                    .setMessage("POI is missing keycode")
                    .setPositiveButton(getString(R.string.ui_ok)) { dialog, which ->
                        finishActivity()
                    }.setCancelable(false)
                    .show()
        }

        txtQuestion.text = TourMLManager.getInstance().getProperty(mStop, PROP_QUESTION)
        txtQuestion.setTextSize(FontSize.H6)
        val question = txtQuestion.text
        // A missing or blank question removes the text view from the layout rather than leaving an
        // empty gap.
        txtQuestion.visibility = if (question != null && !question.isBlank()) View.VISIBLE else View.GONE

        initImage()

        // The label comes from the default locale's translation, not from a stop property.
        btnSend.text = TranslationManager.getInstance().getTranslationForDefaultLocale(context, TRANSLATION_BTN_SEND)
        btnSend.setOnClickListener { onSendClicked() }

        // Custom style
        val textColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_TXT_COLOR)
        if (textColor != null) {
            txtQuestion.setTextColor(textColor)
        }

        val nextTextColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_NEXT_TXT_COLOR)
        if (nextTextColor != null) {
            btnSend.setTextColor(nextTextColor)
        }

        val nextBgColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_NEXT_BG_COLOR)
        if (nextBgColor != null) {
            // Tinting keeps the button's existing background drawable and shape and only recolors
            // it.
            ViewCompat.setBackgroundTintList(btnSend, ColorStateList.valueOf(nextBgColor))
        }

        val bgColor = TourMLManager.getInstance().getColorProperty(mStop, PROP_BG_COLOR)
        if (bgColor != null) {
            rootView.setBackgroundColor(bgColor)
        }

        // RatingBar
        val ratingColor = ColorStateList.valueOf(Color.parseColor("#FF9800"))
        // Filled, empty and secondary stars all get the same color.
        ratingBar.progressTintList = ratingColor
        ratingBar.progressBackgroundTintList = ratingColor
        ratingBar.secondaryProgressTintList = ratingColor

        val container = rootView.findViewById<RadioGroup>(R.id.stop_survey_answers)

        // Reads answer properties 1 through 11 and skips missing ones without stopping. So with
        // only answers 1 and 3 set, the radio buttons sit at positions 1 and 2, and the sent value
        // no longer matches the property number.
        var cpt = 0
        do {
            cpt++

            val answer = TourMLManager.getInstance().getProperty(mStop, PROP_ANSWER_PREFIX + cpt)

            if(answer != null && answer.isNotEmpty()){
                val choice = RadioButton(context)
                choice.text = answer
                choice.visibility = View.VISIBLE
                // Any single answer switches the input from stars to radio choices.
                ratingBar.visibility = View.GONE // We have answers
                container.addView(choice)
            }

            // Reads survey_answer_1 to survey_answer_11
        }while(cpt <= 10)
    }

    protected open fun onSendClicked() {
        // A detached fragment has no context, so the click is ignored.
        val ctx = context ?: return

        // With no answer, a toast is shown and the screen stays open; nothing is sent and no
        // navigation happens.
        val rate = getCurrentRate() ?: run {
            Toast.makeText(ctx, TranslationManager.getInstance().getTranslationForDefaultLocale(ctx, TRANSLATION_ERROR_NO_ANSWER), Toast.LENGTH_SHORT).show()
            return
        }

        if(mTour != null && mStop != null){
            AnalyticsManager.sendSurveyAnswer(ctx, mTour, mStop, rate.toString())
        }

        startNext()
    }

    /**
     * Finishes the current activity and starts the stop referenced by survey_next_poi_ref, if any
     */
    protected open fun startNext(){
        // Without an activity there is nothing to finish or start from.
        val act = activity ?: return

        // Finish current activity
        finishActivity()

        // The activity is already finishing here, so a missing reference or an unknown stop just
        // closes the survey.
        val nextRefKey = TourMLManager.getInstance().getProperty(mStop, PROP_NEXT_POI_REF) ?: return
        val nextStop = TourMLManager.getInstance().getStopById(mTour, nextRefKey)

        // Start next activity
        if (nextStop != null) {
            val intent = StopFactory.stopActivityIntent(act, nextStop)
            startActivity(intent)
        }
    }

    // Image
    protected open fun initImage(){
        val imgAsset = TourMLManager.getInstance().getAsset(mTour, mStop, PROP_IMAGE)

        // No asset for the image property hides the image view.
        imgSurvey.visibility = if (imgAsset != null) View.VISIBLE else View.GONE

        if (imgAsset != null) {
            // Requires dataPersistence to be set, otherwise the non-null assertion throws.
            AssetPresenter.loadBitmapInto(requireContext(), dataPersistence!!, imgAsset, imgSurvey)
        }
    }

    /**
     * Returns the position plus one of the first checked child; for example, a checked third
     * button gives 3.0. If no button is checked, it falls back to the rating bar even when that
     * bar is hidden, and a rating below 1 yields null.
     */
    protected open fun getCurrentRate(): Float?{
        val container = requireView().findViewById<RadioGroup>(R.id.stop_survey_answers)

        val childs = container.childCount

        if(childs > 0){
            var cpt = 0
            do{
                // The cast assumes every child of the group is a RadioButton, which holds for the
                // children added in onViewCreated.
                val answer = container.getChildAt(cpt) as RadioButton
                cpt++

                if(answer.isChecked) return cpt.toFloat()

            } while(cpt < childs)
        }

        return if(ratingBar.rating < 1) null else ratingBar.rating
    }

    /**
     * These lifecycle hooks do nothing, because the screen has no media or state to pause or
     * refresh.
     */
    override fun pause() {}

    override fun resume() {}

    override fun refresh() {}

    override fun clear() {}

    /**
     * Keys read from the stop's properties and from the translation tables; answer keys are built
     * by appending 1 to 11 to the answer prefix.
     */
    companion object {
        const val PROP_BG_COLOR = "survey_bg_color"
        const val PROP_TXT_COLOR = "survey_txt_color"
        const val TRANSLATION_BTN_SEND = "stop_survey_button_send"
        const val PROP_QUESTION = "survey_question"
        const val PROP_IMAGE = "survey_image"
        const val PROP_NEXT_POI_REF = "survey_next_poi_ref"
        const val PROP_NEXT_BG_COLOR = "survey_next_bg_color"
        const val PROP_NEXT_TXT_COLOR = "survey_next_txt_color"
        const val TRANSLATION_ERROR_NO_ANSWER = "stop_survey_error_no_answer"
        const val PROP_ANSWER_PREFIX = "survey_answer_"
    }
}
