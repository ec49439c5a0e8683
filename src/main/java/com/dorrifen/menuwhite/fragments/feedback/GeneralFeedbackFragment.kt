/*
 * Runs a screen where the user types free-text feedback and sends it through a view model, then
 * reacts to the view model's LiveData streams. onCreateView inflates the layout and calls
 * initView, which assigns every lateinit view and wires the send button. Only after that does
 * onViewCreated register observers, because each observer touches those views. A send click passes
 * the trimmed text to the view model. The observers then switch the button into a processing
 * state, show an inline or dialog error, or, on success, show a toast, hide the keyboard and
 * finish the hosting activity.
 */
package com.dorrifen.menuwhite.fragments.feedback

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.activities.BaseActivity
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.models.feedback.FeedbackError
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.feedback.GeneralFeedbackFragmentViewModel
import com.dorrifen.menuwhite.viewmodels.feedback.GeneralFeedbackFragmentViewModelFactory
import com.dorrifen.menuwhite.views.custom.MenuScrollView
import com.dorrifen.menuwhite.views.custom.MenuToast
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.textareaview.TextAreaView

/**
 * Screen for writing and sending general feedback.
 */
class GeneralFeedbackFragment : BaseFragment() {

    /**
     * These views are assigned only in initView, which runs from onCreateView. Reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var generalFeedbackRootLayout: RelativeLayout
    private lateinit var generalFeedbackRoot: LinearLayout
    private lateinit var textViewTitle: DefaultHeadingView
    private lateinit var viewInputFeedback: TextAreaView
    private lateinit var buttonSendFeedback: MenuButton

    /**
     * Created on first access, which is the first observe call in observeData. ViewModelProvider
     * keeps one instance per fragment store, so the factory's arguments are used only when that
     * instance is first built.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            GeneralFeedbackFragmentViewModelFactory(
                requireActivity().application, coreModule, analyticsCallback
            )
        ).get(GeneralFeedbackFragmentViewModel::class.java)
    }

    /**
     * Returns a string resource id rather than text. The same id is passed to the view model with
     * each send.
     */
    override fun getScreenName(): Int {
        return R.string.analytics_general_feedback_screen
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        getActiveCoordinator().setToolbarDividerVisibility(View.INVISIBLE)

        val view = inflater.inflate(R.layout.fragment_general_feedback, container, false)
        initView(view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeData()
    }

    private fun observeData() {
        // Success path: the keyboard hide is posted to run after KEYBOARD_DELAY, while
        // finishActivity is called immediately after posting it.
        viewModel.feedbackSentLiveData.observe(viewLifecycleOwner) {
            MenuToast.makeTopOverlayToast(
                context, getString("thanks_for_feedback"),
                Gravity.CENTER_HORIZONTAL or Gravity.TOP, ResourceManager.getSystemInfoDarkColor(context)
            )
            hideKeyboard(viewInputFeedback.inputComment)
            getActiveCoordinator().finishActivity()
        }
        // Each emitted flag swaps the button label and processing background through
        // processSendFeedback.
        viewModel.processSendFeedback.observe(viewLifecycleOwner) { isProcessing: Boolean -> processSendFeedback(isProcessing) }
        // Only a true value writes the inline message. False leaves whatever error text is already
        // shown.
        viewModel.errorTextWithMessage.observe(viewLifecycleOwner) { error: Boolean? ->
            if (error!!) {
                viewInputFeedback.setErrorTextWithMessage(getString("write_feedback"))
            }
        }
        // A listener is attached only when the error message code is 1009. It puts the cursor at
        // the end of the typed text, for example at position 12 for a 12-character comment. For
        // every other error, handleError receives null.
        viewModel.errorFeedback.observe(viewLifecycleOwner) { errorData: FeedbackError? ->
            if (errorData != null) {
                ErrorHelper.handleError(requireActivity(), errorData.volleyError,
                    if (errorData.errorMessage != null && errorData.errorMessage!!.code == 1009) View.OnClickListener { viewInputFeedback.inputComment.setSelection(Math.max(viewInputFeedback.inputText.length, 0)) } else null
                )
            }
        }
    }

    private fun initView(view: View) {
        val scrollView = view.findViewById<MenuScrollView>(R.id.generalFeedbackScrollView)
        textViewTitle = view.findViewById(R.id.tvSendFeedback)
        val menuTextViewDescription = view.findViewById<MenuTextView>(R.id.tvSendFeedbackDesc)
        buttonSendFeedback = view.findViewById(R.id.buttonSendFeedback)
        generalFeedbackRoot = view.findViewById(R.id.feedbackContainer)
        generalFeedbackRootLayout = view.findViewById(R.id.llGeneralFeedbackRoot)
        viewInputFeedback = view.findViewById(R.id.textAreaFeedback)

        textViewTitle.setTitle(getString("send_feedback"))
        textViewTitle.setDividerStyle(3)
        textViewTitle.contentDescription = AccessibilityHandler.get().getCallback().getGeneralFeedbackHeadingView()
        textViewTitle.setTitleContentDescription(AccessibilityHandler.get().getCallback().getGeneralFeedbackHeadingText())
        menuTextViewDescription.text = getString("share_your_ideas")
        menuTextViewDescription.contentDescription = AccessibilityHandler.get().getCallback().getGeneralFeedbackHeadingDescription()
        // Caps the text area at 1000 characters.
        viewInputFeedback.setMaximumCharacters(INPUT_CHAR_LENGTH_MAX)
        viewInputFeedback.setErrorMenuTextContentDescription(AccessibilityHandler.get().getCallback().getGeneralFeedbackBottomLabel())
        viewInputFeedback.setInputContentDescription(AccessibilityHandler.get().getCallback().getGeneralFeedbackTextView())
        viewInputFeedback.setHintText(getString("your_thoughts"))

        // Each text change goes to a watcher that holds a reference to the whole text area, not
        // just the inner input field.
        viewInputFeedback.getInputComment()?.addTextChangedListener(FeedbackTextWatcher(viewInputFeedback))
        scrollView.animateHeadingViewToActionBar(activity as BaseActivity?, getActiveCoordinator(), false)

        buttonSendFeedback.setTitle(getString("send"))
        buttonSendFeedback.setButtonContentDescription(AccessibilityHandler.get().getCallback().getGeneralFeedbackSendButton())
        buttonSendFeedback.setOnClickListener(View.OnClickListener { sendFeedback() })

        // SOFT_INPUT_ADJUST_RESIZE shrinks the window when the keyboard opens, so the input and
        // send button are not hidden behind it. SOFT_INPUT_STATE_ALWAYS_VISIBLE asks for the
        // keyboard to be shown when the window gains focus.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Show the virtual keyboard on creating this fragment
        viewInputFeedback.requestFocus()
        // Focusing the text area and clicking its inner field together are meant to open the
        // keyboard as soon as the screen appears.
        viewInputFeedback.getInputComment()?.performClick()
        view.findViewById<View>(R.id.feedback_desc_layout).setBackgroundColor(ResourceManager.getBackgroundDefault(context))

        // Runs after every view field is assigned, because setBackground reads three of them.
        setBackground()
    }

    private fun setBackground() {
        generalFeedbackRootLayout.setBackgroundColor(
            ResourceManager.getBackgroundPoop(context)
        )
        textViewTitle.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        viewInputFeedback.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
    }

    /**
     * The text is trimmed before sending, so input made only of spaces or newlines reaches the
     * view model as an empty string.
     */
    private fun sendFeedback() {

        // Get feedback comment input
        val feedbackComment = viewInputFeedback.inputComment.text.toString().trim()

        // Send the feedback
        viewModel.sendFeedback(feedbackComment, getScreenName())
    }

    /**
     * For example, true sets the label to "just_a_moment" and false restores "send".
     * setProcessingBackground receives both the button and the feedback container.
     */
    private fun processSendFeedback(isProcessing: Boolean) {
        val buttonText = if (isProcessing) getString("just_a_moment") else getString(
            "send"
        )
        setProcessingBackground(
            buttonSendFeedback, isProcessing, buttonText, generalFeedbackRoot
        )
    }

    companion object {
        private const val INPUT_CHAR_LENGTH_MAX = 1000
        /**
         * Delay in milliseconds before the keyboard is hidden after a successful send.
         */
        private const val KEYBOARD_DELAY = 100L
    }

    /**
     * Posts the hide to the main looper instead of running it inline. The view argument is the
     * inner input field.
     */
    private fun hideKeyboard(view: View) {
        Handler(Looper.getMainLooper()).postDelayed({ Utils.hideKeyboardFrom(context, view) }, KEYBOARD_DELAY)
    }
}
