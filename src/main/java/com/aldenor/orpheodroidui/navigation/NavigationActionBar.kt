package com.aldenor.orpheodroidui.navigation

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.home.HomeActivity

/**
 * The screens' action bar: a title or a logo, the home, scan, back and close buttons, the score
 * and the favorite toggle.
 */
class NavigationActionBar(private val activity: AppCompatActivity) {

    lateinit var titleImageView: ImageView
        private set
    private lateinit var titleView: TextView
    private lateinit var homeButton: ImageView
    private lateinit var scanButton: ImageView
    private lateinit var backButton: ImageView
    private lateinit var closeButton: ImageView
    private lateinit var favoriteButton: ImageView
    private lateinit var scoreView: TextView

    /**
     * Puts the bar's view in the activity's action bar.
     */
    fun init() {
        val view = LayoutInflater.from(activity).inflate(R.layout.action_bar, null)
        titleImageView = view.findViewById(R.id.action_bar_title_image)
        titleView = view.findViewById(R.id.action_bar_title)
        homeButton = view.findViewById(R.id.action_bar_home)
        scanButton = view.findViewById(R.id.action_bar_scan)
        backButton = view.findViewById(R.id.action_bar_back)
        closeButton = view.findViewById(R.id.action_bar_close)
        favoriteButton = view.findViewById(R.id.action_bar_favorite)
        scoreView = view.findViewById(R.id.action_bar_score)
        homeButton.setOnClickListener {
            activity.startActivity(Intent(activity, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }
        backButton.setOnClickListener { activity.finish() }
        closeButton.setOnClickListener { activity.finish() }
        activity.supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
            setCustomView(view, ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    fun displayHome(display: Boolean) {
        homeButton.isVisible = display
    }

    fun displayScan(display: Boolean) {
        scanButton.isVisible = display
    }

    fun displayBack(display: Boolean) {
        backButton.isVisible = display
    }

    fun displayClose(display: Boolean) {
        closeButton.isVisible = display
    }

    /**
     * An empty title leaves the place to the logo of titleImageView.
     */
    fun setTitle(title: String?) {
        titleView.text = title
        titleImageView.isVisible = title.isNullOrEmpty()
    }

    fun setTransparentBackground() {
        activity.supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setForegroundColor(color: Int) {
        titleView.setTextColor(color)
        scoreView.setTextColor(color)
        listOf(homeButton, scanButton, backButton, closeButton, favoriteButton).forEach { it.setColorFilter(color) }
    }

    /**
     * Shows the score, or nothing for null.
     */
    fun setScore(score: Int?) {
        scoreView.text = score?.toString()
        scoreView.isVisible = score != null
    }

    /**
     * Shows the favorite toggle in that state; a tap switches it and tells the new state.
     */
    fun displayFavorite(isFavorite: Boolean, onToggle: (Boolean) -> Unit) {
        favoriteButton.isVisible = true
        favoriteButton.isSelected = isFavorite
        favoriteButton.setOnClickListener {
            it.isSelected = !it.isSelected
            onToggle(it.isSelected)
        }
    }
}
