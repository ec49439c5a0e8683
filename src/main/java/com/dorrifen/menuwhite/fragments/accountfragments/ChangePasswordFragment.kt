/*
 * Collects three password inputs, checks them locally and sends the current and new password in
 * one account update. Each DefaultInputPasswordView reports its own result through isValidate. The
 * current and repeat fields replace that check with custom callbacks; the new-password field keeps
 * the view's own check. On success a toast confirms the change and the coordinator moves on. On
 * failure ErrorHelper shows the error and the fields keep what was typed.
 */
package com.dorrifen.menuwhite.fragments.accountfragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.custom.MenuToast
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputPasswordView
import com.dorrifen.menuwhite.views.molecules.paragraphview.ParagraphView
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.UpdateAccountRequestBody
import com.dorrifen.sdk.utils.Preferences

/**
 * Changes the account password: the current password, a new one that follows the password rule,
 * and the new one repeated. The server checks the current password.
 */
class ChangePasswordFragment : BaseFragment() {

    /**
     * Parent of the form; it is handed to setProcessingBackground together with the save button
     * during the request.
     */
    private lateinit var layoutContainer: LinearLayout
    private lateinit var currentPasswordView: DefaultInputPasswordView
    private lateinit var newPasswordView: DefaultInputPasswordView
    private lateinit var repeatNewPasswordView: DefaultInputPasswordView
    private lateinit var saveButton: MenuButton

    override fun getScreenName(): Int {
        return R.string.analytics_change_password
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return initView(inflater.inflate(R.layout.fragment_change_password, container, false))
    }

    override fun onResume() {
        super.onResume()
        authCoordinator.setToolbarTitle(getString("change_password"))
    }

    private fun initView(root: View): View {
        root.findViewById<View>(R.id.change_password_layout)
            .setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        layoutContainer = root.findViewById(R.id.layout_container)

        root.findViewById<DefaultHeadingView>(R.id.header).apply {
            title = getString("change_password")
            setDividerStyle(2)
        }
        // Shows the password rule text above the inputs.
        root.findViewById<ParagraphView>(R.id.password_rule).apply {
            title = getString("password_rule_description")
            setDividerStyle(2)
        }

        // The current password is checked by the server only, so any non-empty text passes here.
        currentPasswordView = root.findViewById<DefaultInputPasswordView>(R.id.current_password).apply {
            hintText = getString("current_password")
            // The callback reads inputText when isValidate is evaluated, not when it is
            // registered.
            setCustomValidationCallback { inputText.isNotEmpty() }
            inputContentDescription = AccessibilityHandler.get().callback.currentPasswordInputField
            inputInfoContentDescription = AccessibilityHandler.get().callback.currentPasswordTopLabel
            errorTextContentDescription = AccessibilityHandler.get().callback.currentPasswordBottomLabel
            contentDescriptionForEditTextIcon = AccessibilityHandler.get().callback.currentPasswordShowHideButton
        }
        newPasswordView = root.findViewById<DefaultInputPasswordView>(R.id.new_password).apply {
            hintText = getString("new_password")
            inputContentDescription = AccessibilityHandler.get().callback.newPasswordInputField
            inputInfoContentDescription = AccessibilityHandler.get().callback.newPasswordTopLabel
            errorTextContentDescription = AccessibilityHandler.get().callback.newPasswordBottomLabel
            contentDescriptionForEditTextIcon = AccessibilityHandler.get().callback.newPasswordShowHideButton
        }
        repeatNewPasswordView = root.findViewById<DefaultInputPasswordView>(R.id.repeat_new_password).apply {
            hintText = getString("repeat_new_password")
            inputMenu.imeOptions = EditorInfo.IME_ACTION_DONE
            // The comparison is exact and uses the new password's text at check time: "abc1"
            // against "abc1 " fails. Editing the new password after the repeat changes the next
            // result.
            setCustomValidationCallback { inputText == newPasswordView.inputText }
            inputContentDescription = AccessibilityHandler.get().callback.repeatNewPasswordInputField
            inputInfoContentDescription = AccessibilityHandler.get().callback.repeatNewPasswordTopLabel
            errorTextContentDescription = AccessibilityHandler.get().callback.repeatNewPasswordBottomLabel
            contentDescriptionForEditTextIcon = AccessibilityHandler.get().callback.repeatNewPasswordShowHideButton
        }

        saveButton = root.findViewById<MenuButton>(R.id.save_button).apply {
            title = getString("save")
            buttonContentDescription = AccessibilityHandler.get().callback.changePasswordSaveButton
            setOnClickListener { onSaveClicked() }
        }
        return root
    }

    /**
     * Every field is checked so each shows its own error; the request is sent only when all pass.
     * A failed custom check shows the generic rule text, so the two custom checks get their own
     * messages afterwards.
     */
    private fun onSaveClicked() {
        // All three isValidate results are read before returning, so every invalid field shows its
        // error in the same pass rather than one at a time.
        val currentValid = currentPasswordView.isValidate
        if (!currentValid) {
            currentPasswordView.setCustomError(getString("enter_current_password"))
        }
        // The new password keeps the error message its view sets itself.
        val newValid = newPasswordView.isValidate
        val repeatValid = repeatNewPasswordView.isValidate
        if (!repeatValid) {
            repeatNewPasswordView.setCustomError(getString("passwords_dont_match"))
        }
        // Nothing is sent unless all three checks pass.
        if (!currentValid || !newValid || !repeatValid) {
            return
        }

        Utils.hideKeyboard(activity)
        showProcessing(true)
        // Both passwords are sent exactly as typed, without trimming.
        val requestBody = UpdateAccountRequestBody.Builder()
            .setPassword(currentPasswordView.inputText, newPasswordView.inputText)
            .build()
        coreModule.updateAccount(Preferences.getUserId(requireContext()), requestBody, {
            // Success may arrive after the fragment has left its activity, when the context and
            // the coordinator are no longer usable. The early return also skips the toast.
            if (!isAdded) return@updateAccount
            showProcessing(false)
            // A short toast at the bottom of the screen, coloured with the theme's success colour.
            MenuToast.LENGTH_SHORT.makeText(
                context, getString("password_updated"), Gravity.BOTTOM,
                ResourceManager.getSystemSuccess(context)
            )
            authCoordinator.onPasswordChanged()
        }, { error ->
            showProcessing(false)
            // The fields are not cleared, so the user can correct the current password and retry.
            ErrorHelper.handleError(context, error)
        })
    }

    /**
     * The label switches between "just_a_moment" and "save" in step with the processing flag.
     */
    private fun showProcessing(processing: Boolean) {
        setProcessingBackground(
            saveButton,
            processing,
            getString(if (processing) "just_a_moment" else "save"),
            layoutContainer
        )
    }
}
