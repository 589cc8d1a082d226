package com.aldenor.orpheodroidcontroller

import android.content.Intent

/**
 * Features that the intent launching the app can switch.
 */
class ApplicationIntentFeatures private constructor() {

    /** True to use only the stored data: the application and its tours are never downloaded. */
    var shouldNotLoadApplicationData = false

    /**
     * Takes the features that the intent sets; an intent without them changes nothing.
     */
    fun readIntent(intent: Intent) {
        // Checked first because getBooleanExtra cannot tell a missing extra from false, so an
        // intent without the extra keeps the value already set.
        if (intent.hasExtra(EXTRA_SHOULD_NOT_LOAD_APPLICATION_DATA)) {
            shouldNotLoadApplicationData = intent.getBooleanExtra(EXTRA_SHOULD_NOT_LOAD_APPLICATION_DATA, false)
        }
    }

    companion object {
        const val EXTRA_SHOULD_NOT_LOAD_APPLICATION_DATA = "EXTRA_SHOULD_NOT_LOAD_APPLICATION_DATA"

        /**
         * A single shared instance, so a value read from one intent stays until another intent
         * sets it.
         */
        val instance = ApplicationIntentFeatures()
    }
}
