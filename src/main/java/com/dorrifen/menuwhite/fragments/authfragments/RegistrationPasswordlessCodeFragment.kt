/*
 * Runs the registration screen where the user types a numeric passwordless code. onCreateView
 * builds and configures the heading, the code input and the continue button, and a click on that
 * button sends the typed code to the fragment's view model. After the view exists, observeData
 * subscribes to the view model's LiveData streams and turns each emission into a UI change or an
 * authCoordinator call. The view model is built with the activity-scoped AuthViewModel, and
 * onResume asks it to load its data again each time the screen resumes.
 */
package com.dorrifen.menuwhite.fragments.authfragments

import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModel
import com.dorrifen.menuwhite.viewmodels.auth.AuthViewModelFactory
import com.dorrifen.menuwhite.viewmodels.auth.RegistrationPasswordlessCodeViewModel
import com.dorrifen.menuwhite.viewmodels.auth.RegistrationPasswordlessCodeViewModelFactory
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.LargeInputView
import com.dorrifen.sdk.resources.StringResourceParameter

class RegistrationPasswordlessCodeFragment : BaseRegistrationFragment() {

    /**
     * Scoped to the activity, so every fragment of that activity that asks for AuthViewModel this
     * way gets the same instance. Because it is lazy, requireActivity runs only on first use and
     * throws if the fragment is not attached at that moment.
     */
    private val authViewModel: AuthViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            AuthViewModelFactory()
        ).get(AuthViewModel::class.java)
    }

    /**
     * Scoped to this fragment only. First use also creates authViewModel and reads the base-class
     * dependencies, so it must happen while the fragment is attached.
     */
    private val viewModel: RegistrationPasswordlessCodeViewModel by lazy {
        ViewModelProvider(
            this,
            RegistrationPasswordlessCodeViewModelFactory(
                requireActivity().application,
                authViewModel,
                coreModule,
                analyticsCallback,
                optInCallback,
                crashlyticsLogCallback,
                stringResources
            )
        ).get(RegistrationPasswordlessCodeViewModel::class.java)
    }

    /**
     * These are set in initView. Reading them before onCreateView has run, for example through
     * showKeyborardOnCodeView, throws UninitializedPropertyAccessException.
     */
    private lateinit var layoutContainer: LinearLayout
    private lateinit var viewTitle: DefaultHeadingView
    private lateinit var passwordlessCodeView: LargeInputView
    private lateinit var buttonContinue: MenuButton

    override fun getScreenName(): Int = R.string.analytics_code_submit

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_registration_passwordless_code, container, false)
        return initView(view)
    }

    /**
     * Observers are registered here because this runs after onCreateView, when viewLifecycleOwner
     * exists and the lateinit views are already assigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        observeData()
    }

    override fun onResume() {
        super.onResume()
        // onResume runs on every return to this screen, so the keyboard is reopened and onInitData
        // is called again each time, not just on the first display.
        showKeyboard(passwordlessCodeView.inputView)

        viewModel.onInitData()
    }

    /**
     * Hands an externally obtained email and code directly to the view model without reading the
     * input field.
     */
    fun onPasswordlessCodeRecognized(email: String, passwordlessCode: String) {
        viewModel.onPasswordlessCodeRecognized(email, passwordlessCode)
    }

    private fun initView(view: View): View {
        view.findViewById<View>(R.id.register_layout)
            .setBackgroundColor(ResourceManager.getBackgroundDefault(context))

        layoutContainer = view.findViewById(R.id.layout_container)

        viewTitle = view.findViewById<DefaultHeadingView>(R.id.view_title).apply {
            setTitle(getString("what_is_the_code"))
            setDividerStyle(2)
        }

        passwordlessCodeView = view.findViewById<LargeInputView>(R.id.input_code).apply {
            // Makes the inner input fill the container's width instead of keeping its own layout
            // size.
            inputView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Resolves the "code" string and fills its "code" parameter with the required-field
            // marker from ResourceManager.
            setHint(
                getString(
                    "code",
                    StringResourceParameter(
                        "code",
                        ResourceManager.getRequiredFieldString()
                    )
                )
            )
            // Number-class input brings up a digit keyboard for the code.
            setInputType(InputType.TYPE_CLASS_NUMBER)
        }

        buttonContinue = view.findViewById<MenuButton>(R.id.button_continue).apply {
            setTitle(getString("confirm"))
            setButtonContentDescription(
                AccessibilityHandler.get().callback.registrationPasswordConfirmButton
            )
            // Sends the raw text on each click and leaves any checking of it to the view model.
            setOnClickListener {
                val passwordlessCode = passwordlessCodeView.inputText
                viewModel.onPasswordlessCodeEntered(passwordlessCode)
            }
        }

        return view
    }

    private fun observeData() {
        viewModel.email.observe(
            viewLifecycleOwner, {
                viewTitle.setDescription(
                    getString(
                        "please_enter_code",
                        StringResourceParameter("email", it)
                    )
                )
            })

        viewModel.passwordlessCode.observe(
            viewLifecycleOwner, {
                setPasswordlessCode(it)
            }
        )

        viewModel.hideKeyboard.observe(
            viewLifecycleOwner, {
                Utils.hideKeyboard(activity)
            }
        )

        viewModel.showError.observe(
            viewLifecycleOwner,
            {
                ErrorHelper.handleError(context, it)
            })

        viewModel.showValidationError.observe(
            viewLifecycleOwner, {
                showValidationError(it)
            })

        viewModel.showProcessing.observe(
            viewLifecycleOwner,
            { (decision, text) ->

                setProcessingBackground(
                    buttonContinue,
                    decision,
                    text,
                    layoutContainer
                )
            })


        viewModel.showTryAgainPopup.observe(
            viewLifecycleOwner, {
                authCoordinator.showPasswordlessErrorWithTryAgain(it)
            })

        viewModel.onLoginOrRegistrationComplete.observe(
            viewLifecycleOwner,
            {
                authCoordinator.onRegistrationComplete()
            }
        )
    }


    private fun setPasswordlessCode(code: String) {
        // Moving the caret to the end lets further typing append. For the code "1234", the
        // selection is set to 4.
        passwordlessCodeView.setText(code)
        passwordlessCodeView.setSelection(code.length)
    }

    fun showKeyborardOnCodeView() {
        showKeyboard(passwordlessCodeView.inputView)
        // Takes the length from the inner input view itself, so the caret lands after whatever
        // text is currently shown.
        passwordlessCodeView.inputView.setSelection(passwordlessCodeView.inputView.length())
    }

    private fun showValidationError(errorMessage: String?) {
        // A null or empty message means there is no error. For example, null clears the error,
        // while "Wrong code" reopens the keyboard and shows that text on the input.
        val isNoError = TextUtils.isEmpty(errorMessage)
        if (!isNoError) {
            showKeyboard(passwordlessCodeView.inputView)
            passwordlessCodeView.setErrorWithText(errorMessage)
        } else {
            passwordlessCodeView.removeError()
        }

    }

}
