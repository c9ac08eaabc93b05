/*
 * Shows a grid of tappable interest chips, lets the user pick topics, and on continue saves the
 * picks and opens the word quiz. onCreate binds views and draws an empty grid, then asks the view
 * model for interests and collects its state; each Success replaces the list and redraws every
 * chip. Selected names live in a separate list that survives redraws, so rebuilt chips keep their
 * highlight. Each tap flips one name, restyles that chip in place and refreshes the continue
 * button.
 */
package com.belrorix.android.ui

import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.belrorix.android.R
import com.belrorix.android.base.BaseActivity
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.model.UiState
import kotlinx.coroutines.launch
import app.model.InterestModel
import app.model.UserInfoModel
import app.model.UserProfileModel
import app.util.AppPrefs
import app.text.dpToPx

/**
 * Displays the available interests and allows the user to select
 * which topics they want to practice. Selected interests are saved to the
 * user profile before moving on to the word quiz.
 */
class InterestsActivity : BaseActivity() {

    companion object {
        @JvmStatic fun provide() = AnteaterViewModel()
    }

    /**
     * Built lazily on first use in onCreate through provide(), so each activity instance
     * constructs its own view model.
     */
    private val viewModel by lazy { provide() }

    private lateinit var titleView        : TextView
    private lateinit var subtitleView     : TextView
    private lateinit var interestContainer: FlowLayout
    private lateinit var continueButton   : android.widget.Button

    /**
     * Stays null until the first Success arrives; until then renderInterests only empties the
     * container.
     */
    private var interests: List<InterestModel>? = null
    private val selectedInterests = mutableListOf<String>()

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e)

        bindViews()
        // Runs before any data exists, so the grid starts empty.
        renderInterests()

        viewModel.getInterests()
        observeInterests()
    }

    // -------------------------------------------------------------------------
    // View binding
    // -------------------------------------------------------------------------

    private fun bindViews() {
        titleView         = findViewById(R.id.V3)
        subtitleView      = findViewById(R.id.C3)
        interestContainer = findViewById(R.id.b1)
        continueButton    = findViewById(R.id.w)

        continueButton.setOnClickListener { onContinueClicked() }
        // Selection is empty at this point, so the button starts disabled.
        updateContinueButton()
    }

    // -------------------------------------------------------------------------
    // Observer
    // -------------------------------------------------------------------------

    private fun observeInterests() {
        // Collection is tied to lifecycleScope, so it runs until the activity is destroyed,
        // including while it is in the background.
        lifecycleScope.launch {
            viewModel.interestsState.collect { state -> handleState(state) }
        }
    }

    private fun handleState(state: UiState<List<InterestModel>>) {
        // Error, Loading and Idle keep whatever chips are already shown.
        when (state) {
            is UiState.Error   -> {}
            is UiState.Loading -> {}
            is UiState.Idle    -> {}
            is UiState.Success -> {
                interests = state.data
                renderInterests()
            }
        }
    }

    // -------------------------------------------------------------------------
    // Interest chips
    // -------------------------------------------------------------------------

    fun createInterestView(name: String): TextView {
        val screenWidth = windowManager.defaultDisplay.width
        // Two chips share a row: if 80.dpToPx() gives 220 on a 1080-pixel-wide display, each chip
        // is (1080 - 220) / 2 = 430 pixels wide.
        val chipWidth   = (screenWidth - 80.dpToPx()) / 2
        val params = ViewGroup.MarginLayoutParams(chipWidth, 45.dpToPx()).apply {
            setMargins(0, 10.dpToPx(), 10.dpToPx(), 0)
        }

        return TextView(this).apply {
            text = name
            // renderInterests later replaces this tag with the interest id.
            tag  = name
            layoutParams = params
            setTextColor(getColor(R.color.p))
            textSize = 15f
            gravity = Gravity.CENTER
            background = getDrawable(R.drawable.K)
            // The listener captures the name, not the tag, so toggling always works on names.
            setOnClickListener { toggleInterest(name, this) }
        }
    }

    fun renderInterests() {
        // Every redraw discards the old chips and builds new ones, so styling must come from
        // selectedInterests rather than old views.
        interestContainer.removeAllViews()
        interests?.forEach { interest ->
            val view = createInterestView(interest.name).apply { tag = interest.id }
            // Selection is keyed by display name rather than id, so chips that share a
            // name share one selected state.
            if (interest.name in selectedInterests) {
                view.setTextColor(getColor(R.color.w))
                view.background = getDrawable(R.drawable.L)
            }
            interestContainer.addView(view)
        }
    }

    private fun toggleInterest(name: String, view: TextView) {
        if (name in selectedInterests) {
            selectedInterests.remove(name)
            view.setTextColor(getColor(R.color.p))
            view.background = getDrawable(R.drawable.K)
        } else {
            selectedInterests.add(name)
            view.setTextColor(getColor(R.color.w))
            view.background = getDrawable(R.drawable.L)
        }
        onSelectionChanged()
    }

    // -------------------------------------------------------------------------
    // Continue button
    // -------------------------------------------------------------------------

    private fun onContinueClicked() {
        // The profile is only updated when something is selected, but navigation below happens
        // either way.
        if (selectedInterests.isNotEmpty()) {
            viewModel.updateUserProfile(
                UserInfoModel(
                    0, null, null, null, null, null, null,
                    UserProfileModel(selectedInterests, null, 0, 0, 0, 0, null, null, null, null),
                    null, 0, 0, 0
                )
            )
        }
        // Opens the quiz, records that interests are done, then finishes so back navigation does
        // not return here.
        startActivity(
            Intent(this@InterestsActivity, WordQuizActivity::class.java).apply {
                putExtra("from", "interests_activity")
            }
        )
        AppPrefs.onInterestsCompleted()
        finish()
    }

    fun updateContinueButton() {
        val enabled = selectedInterests.isNotEmpty()
        // Disabling the button keeps onContinueClicked from running with an empty selection.
        continueButton.isEnabled = enabled
        if (enabled) {
            continueButton.setBackgroundResource(R.drawable.z)
            continueButton.setTextColor(getColor(R.color.w))
        } else {
            continueButton.setBackgroundResource(R.drawable.A)
            continueButton.setTextColor(getColor(R.color.X))
        }
    }

    /**
     * The only follow-up after each toggle is refreshing the continue button.
     */
    fun onSelectionChanged() {
        updateContinueButton()
    }
}
