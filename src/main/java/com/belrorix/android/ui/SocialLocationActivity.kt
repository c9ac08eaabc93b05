/*
 * Shows a single-choice list of interests and sends the choice on before moving to the next
 * screen. On start, the activity clears the list container, asks the view model for social roles,
 * and collects its state flow. Each Success result replaces the interests list and rebuilds one
 * TextView per item, with the item's id in the view's tag. Taps update selectedInterestId, restyle
 * every row, and then enable or disable the continue button. The continue button reads
 * selectedInterestId when tapped.
 */
package com.belrorix.android.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.belrorix.android.R
import com.belrorix.android.base.BaseActivity
import com.belrorix.android.model.AnteaterViewModel
import com.belrorix.android.model.UiState
import app.device.DeviceIdentity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import app.model.InterestModel
import app.model.UserInfoModel
import app.model.UserProfileModel
import app.text.dpToPx

/**
 * Lets the user pick one interest out of the list loaded via [AnteaterViewModel.getSocialRoles].
 *
 * Only one interest can be selected at a time. On continue, the selected `id` is
 * written to `DeviceIdentity.userInfo.profile.eduStage` and, if set, sent to the backend via
 * `updateUserProfile` before moving on to [InterestsActivity].
 */
class SocialLocationActivity : BaseActivity() {

    companion object {
        @JvmStatic fun provide() = AnteaterViewModel()
    }

    /**
     * Built on first use through the companion's provide(), so each activity instance gets its own
     * view model.
     */
    private val viewModel by lazy { provide() }

    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var interestContainer: LinearLayout
    private lateinit var btnContinue: Button

    private var interests: List<InterestModel>? = null
    /**
     * A null value means nothing is picked. It drives the continue button's enabled state and is
     * read on continue.
     */
    private var selectedInterestId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social_location)

        initViews()

        // At this point interests is still null, so this call only empties the container. Rows
        // appear once the collector below receives a Success.
        renderInterests()

        viewModel.getSocialRoles()
        observeSocialRoles()
    }

    @SuppressLint("SuspiciousIndentation")
    private fun initViews() {
        titleView = findViewById(R.id.tv_title)
        subtitleView = findViewById(R.id.tv_subtitle)
        interestContainer = findViewById(R.id.interest_container)
        btnContinue = findViewById(R.id.btn_continue)

        btnContinue.setOnClickListener {
            // This runs before the null check, so the stored eduStage becomes null when nothing is
            // selected.
            DeviceIdentity.userInfo?.profile?.eduStage = selectedInterestId
            if (selectedInterestId != null) {
                // Only the selected id is filled in. Every other field is passed as null or 0.
                val profile = UserProfileModel(null, selectedInterestId, 0, 0, 0, 0, null, null, null, null)
                val userInfo = UserInfoModel(0, null, null, null, null, null, null, profile, null, 0, 0, 0)
                viewModel.updateUserProfile(userInfo)
            }

            startActivity(Intent(this, InterestsActivity::class.java))
            finish()
        }

        // selectedInterestId is null when the views are first set up, so the button starts
        // disabled with the disabled styling.
        updateContinueButton()
    }

    private fun observeSocialRoles() {
        lifecycleScope.launch {
            // Loading, Error and Idle are ignored. Only Success changes the screen, and each
            // Success fully rebuilds the list.
            viewModel.socialRolesState.collect(object : FlowCollector<UiState<List<InterestModel>>> {
                override suspend fun emit(value: UiState<List<InterestModel>>) {
                    when (value) {
                        is UiState.Loading -> { }
                        is UiState.Success -> {
                            interests = value.data
                            renderInterests()
                        }
                        is UiState.Error -> {}
                        is UiState.Idle -> { }
                    }
                }
            })
        }
    }

    private fun renderInterests() {
        // Removing all children first keeps repeated Success emissions from stacking duplicate
        // rows.
        interestContainer.removeAllViews()
        interests?.forEach { item ->
            val view = createInterestView(item)
            // This overwrites the tag that createInterestView already set, using the same id.
            view.tag = item.id
            interestContainer.addView(view)
        }
    }

    private fun updateContinueButton() {
        // The button is only clickable when an id is held. For example, tapping the same row twice
        // returns this to false.
        val enabled = selectedInterestId != null
        btnContinue.isEnabled = enabled
        if (enabled) {
            btnContinue.setBackgroundResource(R.drawable.bg_button_enabled)
            btnContinue.setTextColor(getColor(R.color.text_highlight))
        } else {
            btnContinue.setBackgroundResource(R.drawable.bg_button_disabled)
            btnContinue.setTextColor(getColor(R.color.text_disabled))
        }
    }

    /**
     * Rows are a fixed 45dp high with a 15dp bottom gap, converted to pixels through dpToPx.
     */
    fun createInterestView(interest: InterestModel): TextView {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            45.dpToPx()
        )
        params.setMargins(0, 0, 0, 15.dpToPx())

        return TextView(this).apply {
            text = interest.name
            layoutParams = params
            tag = interest.id  //   store int
            setTextColor(getColor(R.color.text_primary))
            textSize = 15f
            gravity = Gravity.CENTER
            setBackground(getDrawable(R.drawable.bg_interest_normal))
            // Inside apply, this is the new TextView, so view and clickedView are the same object
            // when selectInterest runs.
            setOnClickListener { selectInterest(interest, this, it) }
        }
    }

    private fun selectInterest(interest: InterestModel, view: TextView, clickedView: View) {
        // A tap on the already-selected row clears the selection and resets only that row's
        // styling.
        if (selectedInterestId != null && selectedInterestId == interest.id) {
            selectedInterestId = null
            view.setTextColor(getColor(R.color.text_primary));
            view.setBackground(getDrawable(R.drawable.bg_interest_normal));
        } else {
            // The tag holds the Int id set in createInterestView. The cast reads it back as the
            // new selection.
            selectedInterestId= view.getTag() as Int?

            // Highlight the tapped item and reset all the others
            for (i in 0..<interestContainer.childCount) {
                val child = interestContainer.getChildAt(i) as TextView
                // The selected row is found by matching its displayed text with the tapped row's
                // text, not by id.
                val isSelected = child.text == view.text
                if (isSelected) {
                    child.setTextColor(getColor(R.color.text_highlight))
                    child.setBackground(getDrawable(R.drawable.bg_interest_selected))
                } else {
                    child.setTextColor(getColor(R.color.text_primary))
                    child.setBackground(getDrawable(R.drawable.bg_interest_normal))
                }
            }
        }
        // This runs after both the deselect and select branches, so the button always reflects the
        // latest selection.
        refreshButtonState()
    }

    private fun refreshButtonState() {
        updateContinueButton()
    }
}
