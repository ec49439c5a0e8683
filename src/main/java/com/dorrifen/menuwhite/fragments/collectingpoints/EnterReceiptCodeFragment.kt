/*
 * Lets the user type a receipt code by hand to collect loyalty points. The view models are built
 * in onCreate, the views are bound in onCreateView, and observers are attached in onViewCreated.
 * EnterReceiptCodeViewModel supplies the screen texts. ReceiptCodeScannerViewModel checks the
 * typed code and reports one of three outcomes: plain success, an error message, or a
 * surprise-and-delight success. The last outcome shows a dialog whose button hands control to
 * SuccessLoyaltyCheckInViewModel, which then emits either a feedback URL or a request to finish
 * the activity.
 */
package com.dorrifen.menuwhite.fragments.collectingpoints

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.coordinators.PopupCoordinator
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.models.loyalty.SuccessScanReceiptCodeSurpriseAndDelight
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.viewmodels.collectpoints.EnterReceiptCodeViewModel
import com.dorrifen.menuwhite.viewmodels.collectpoints.ReceiptCodeScannerViewModel
import com.dorrifen.menuwhite.viewmodels.collectpoints.ReceiptCodeScannerViewModelFactory
import com.dorrifen.menuwhite.viewmodels.collectpoints.SuccessLoyaltyCheckInViewModel
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

class EnterReceiptCodeFragment : BaseFragment() {

    private lateinit var enterReceiptCodeViewModel: EnterReceiptCodeViewModel
    private lateinit var receiptCodeScannerViewModel: ReceiptCodeScannerViewModel
    private lateinit var successLoyaltyCheckInViewModel: SuccessLoyaltyCheckInViewModel

    private lateinit var inputView: DefaultInputView
    private lateinit var tvTitle: MenuTextView
    private lateinit var tvDescription: MenuTextView
    private lateinit var btnConfirm: MenuButton

    /**
     * Only the scanner view model comes from ViewModelProvider, so it is scoped to this fragment
     * and kept across configuration changes. The other two are plain objects that are rebuilt each
     * time onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterReceiptCodeViewModel = EnterReceiptCodeViewModel(StringResourceManager.get())

        receiptCodeScannerViewModel = ViewModelProvider(
            this, ReceiptCodeScannerViewModelFactory(
                StringResourceManager.get(),
                MenuCoreModule.get(),
                requireActivity().application
            )
        )[ReceiptCodeScannerViewModel::class.java]

        successLoyaltyCheckInViewModel = SuccessLoyaltyCheckInViewModel(
            StringResourceManager.get(),
            MenuCoreModule.get()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_enter_receipt_code, container, false)
        return initViews(view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        enterReceiptCodeViewModel.initData()
    }

    /**
     * Binds the lateinit view fields that the observers use, so it must run before
     * observeViewModel.
     */
    private fun initViews(v: View): View {

        v.setBackgroundColor(ResourceManager.getBackgroundDefault(context))

        // Sets the soft input mode on the host activity's window. The keyboard is shown on entry,
        // and the layout is resized instead of being covered by it.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        tvTitle = v.findViewById(R.id.tvTitle)
        tvTitle.setTextViewStyle(1)

        tvDescription = v.findViewById(R.id.tvDescription)
        tvDescription.setTextViewStyle(7)

        inputView = v.findViewById(R.id.inputView)
        inputView.setInputType(InputType.TYPE_CLASS_TEXT)
        inputView.requestFocus()
        inputView.hideClearIcon()
        // The watcher keeps its own reference to the input view that exists at this point and
        // clears that view's error on each edit.
        val input = inputView
        inputView.addOnTextChangeListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Clear a previous error once the user edits the code
            override fun afterTextChanged(editable: Editable?) {
                input.setErrorText(null)
            }
        })

        btnConfirm = v.findViewById(R.id.btnConfirm)
        // The text is read when the button is clicked and passed to checkIn unchanged.
        btnConfirm.setOnClickListener { receiptCodeScannerViewModel.checkIn(inputView.inputText) }

        return v
    }

    /**
     * The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed. This
     * keeps them from touching views of an earlier view instance.
     */
    private fun observeViewModel() {
        enterReceiptCodeViewModel.titleText.observe(viewLifecycleOwner) { tvTitle.text = it }
        enterReceiptCodeViewModel.descText.observe(viewLifecycleOwner) { tvDescription.text = it }
        enterReceiptCodeViewModel.inputViewHint.observe(viewLifecycleOwner) { inputView.setHintText(it) }
        enterReceiptCodeViewModel.btnText.observe(viewLifecycleOwner) { btnConfirm.setTitle(it) }

        // The hosting coordinator must be a PopupCoordinator, and the emitted value must be
        // non-null; otherwise the cast or the !! throws.
        receiptCodeScannerViewModel.onSuccessCheckIn.observe(viewLifecycleOwner) {
            (activeCoordinator as PopupCoordinator).onGoToSuccessLoyaltyCheckIn(it!!)
        }

        receiptCodeScannerViewModel.onErrorLoyaltyCheckIn.observe(viewLifecycleOwner) {
            // The error stays under the input until the text watcher clears it on the next edit.
            inputView.setErrorText(it)
        }

        // The surprise-and-delight success shows a dialog here instead of navigating away.
        receiptCodeScannerViewModel.onSuccessCheckInSD.observe(viewLifecycleOwner) {
            showSuccessCodeScannedSD(it!!)
        }

        // Both of these observers react to onClickContinue, which is called from the dialog button
        // in showSuccessCodeScannedSD.
        successLoyaltyCheckInViewModel.feedbackUrl.observe(viewLifecycleOwner) { activeCoordinator.goToFeedback(it) }
        successLoyaltyCheckInViewModel.onFinish.observe(viewLifecycleOwner) { activeCoordinator.finishActivity() }
    }


    /**
     * Shows a one-button dialog with the model's title, description and button label. Pressing the
     * button passes control to successLoyaltyCheckInViewModel, which then emits feedbackUrl or
     * onFinish.
     */
    private fun showSuccessCodeScannedSD(model: SuccessScanReceiptCodeSurpriseAndDelight) {
        AlertDialogUtils.ONE_BUTTON.showAlertDialogOne(
            requireContext(),
            model.title,
            model.desc,
            model.button
        ) {
            successLoyaltyCheckInViewModel.onClickContinue()
        }
    }
}
