/*
 * Shows one discount card for viewing and editing, and forwards save and delete actions to
 * DiscountCardDetailsViewModel. The heading, field list and delete link are driven by LiveData
 * from that view model, and navigation events go to discountCardsCoordinator. Each onResume calls
 * initData with the card id that newInstance stored in the arguments. Field values reach the view
 * model only on save, when the adapter's current list is passed to onSaveCard; validation results
 * then replace that list. The adapter's focus callback and a global layout listener share
 * scrollHeightDiff to scroll a focused field clear of the save button when the layout shrinks.
 */
package com.dorrifen.menuwhite.fragments.discounts.discountcards

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.activities.BaseActivity
import com.dorrifen.menuwhite.adapters.discounts.discountcards.DiscountCardFieldView
import com.dorrifen.menuwhite.adapters.discounts.discountcards.DiscountCardFieldsAdapter
import com.dorrifen.menuwhite.data.DiscountCardFieldsData
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.AlertDialogUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.viewmodels.discountcards.DiscountCardDetailsViewModel
import com.dorrifen.menuwhite.viewmodels.discountcards.DiscountCardDetailsViewModelFactory
import com.dorrifen.menuwhite.views.custom.MenuScrollView
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView

class DiscountCardDetailsFragment : BaseFragment() {

    /**
     * Built on first access and scoped to this fragment through ViewModelProvider, so the same
     * instance survives configuration changes while the fragment's ViewModelStore lives.
     */
    private val viewModel: DiscountCardDetailsViewModel by lazy {
        val factory = DiscountCardDetailsViewModelFactory(coreModule)
        ViewModelProvider(this, factory)[DiscountCardDetailsViewModel::class.java]
    }

    /**
     * Pixels by which the scroll view is shorter than the root view, for example a root of 2000
     * and a scroll view of 1200 give 800. It stays 0 until the first global layout pass.
     */
    private var scrollHeightDiff: Int = 0

    private lateinit var headingView: DefaultHeadingView
    private lateinit var fieldsView: RecyclerView
    private lateinit var deleteButton: MenuTextView
    private lateinit var saveButton: MenuButton
    private lateinit var scrollView: NestedScrollView
    private lateinit var fieldsAdapter: DiscountCardFieldsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // initView assigns every lateinit view here, which must happen before observeData in
        // onViewCreated touches them.
        return initView(inflater.inflate(R.layout.fragment_discout_card_details, container, false))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeData()
    }

    override fun onResume() {
        super.onResume()
        discountCardsCoordinator.setToolbarTitle("")
        // A missing arguments bundle falls back to 0, and Bundle.getInt also returns 0 for an
        // absent key; newInstance always stores the key.
        viewModel.initData(arguments?.getInt(BUNDLE_DISCOUNT_CARD) ?: 0)
    }

    private fun initView(view: View): View {
        view.findViewById<View>(R.id.layout_view).setBackgroundColor(
                ResourceManager.getBackgroundPoop(context))
        initHeadingView(view)
        initFieldsView(view)
        initDeleteButton(view)
        initSaveButton(view)
        initScrollView(view)
        return view
    }

    private fun initHeadingView(view: View) {
        headingView = view.findViewById<DefaultHeadingView>(R.id.heading).apply {
            setBackgroundColor(ResourceManager.getBackgroundDefault(context))
            setDividerStyle(2)
            contentDescription = AccessibilityHandler.get().getCallback().getDiscountCardHeadingCell()
            setTitleContentDescription(AccessibilityHandler.get().getCallback().getDiscountCardHeadingCellTitle())
            setDescriptionContentDescription(AccessibilityHandler.get().getCallback().getDiscountCardHeadingCellDescription())
        }
    }

    private fun initFieldsView(view: View) {
        fieldsView = view.findViewById(R.id.fields)
        // The adapter calls this lambda with an input view. If that view is not visible given
        // scrollHeightDiff, the scroll is posted on the view with a 100 ms delay instead of
        // running at once.
        fieldsAdapter = DiscountCardFieldsAdapter {
            if (!Utils.isVisibleWhileSoftKeyboardShowing(it, scrollHeightDiff)) {
                it.postDelayed({ scrollToPosition(it) }, 100)
            }
        }
        fieldsView.adapter = fieldsAdapter
    }

    private fun initDeleteButton(view: View) {
        deleteButton = view.findViewById<MenuTextView>(R.id.delete_card).apply {
            text = getString("delete_card")
            setBackgroundColor(ResourceManager.getBackgroundDefault(context))
            contentDescription = AccessibilityHandler.get().getCallback().getDiscountCardDeleteButton()
            setOnClickListener { showDeleteDialog() }
        }
    }

    private fun initSaveButton(view: View) {
        saveButton = view.findViewById<MenuButton>(R.id.save_button).apply {
            setTitle(getString("save"))
            contentDescription = AccessibilityHandler.get().getCallback().getDiscountCardSaveButton()
            setOnClickListener { viewModel.onSaveCard(fieldsAdapter.discountCardFields) }
        }
    }

    private fun initScrollView(view: View) {
        scrollView = view.findViewById<MenuScrollView>(R.id.scroll_view).apply {
            // Casts the host to BaseActivity, so hosting this fragment in any other activity
            // throws ClassCastException.
            animateHeadingViewToActionBar((activity as BaseActivity), discountCardsCoordinator)
            // Keep the focused field visible when the soft keyboard changes the layout
            viewTreeObserver.addOnGlobalLayoutListener {
                // Recomputed on every layout pass, so the adapter callback always reads the latest
                // difference.
                scrollHeightDiff = rootView.height - height
                val focusedView = fieldsAdapter.focusedInputView
                if (focusedView != null && !Utils.isVisibleWhileSoftKeyboardShowing(focusedView, scrollHeightDiff)) {
                    focusedView.postDelayed({ scrollToPosition(focusedView) }, 100)
                }
            }
        }
    }

    /**
     * Runs from delayed posts, so isAdded guards against calls after the fragment is detached.
     * Scrolls only when the input's top is closer than margin_48 to the save button's top.
     */
    private fun scrollToPosition(inputView: View) {
        if (!isAdded) return
        if (saveButton.visibility == View.VISIBLE) {
            val extraBottomMargin = resources.getDimension(R.dimen.margin_48).toInt()
            // One two-element array is reused for both locations, and index 1 holds the on-screen
            // Y coordinate. For example, an input at 900, a save button at 1000 and a margin of
            // 144 give 1000 - 900 - 144 = -44, so the view scrolls down 44 px.
            IntArray(2).apply {
                inputView.getLocationOnScreen(this)
                val fieldViewHeight = this[1]
                saveButton.getLocationOnScreen(this)
                val saveBtnHeight = this[1]
                val bottomMarginDiff = saveBtnHeight - fieldViewHeight - extraBottomMargin
                if (bottomMarginDiff < 0) {
                    scrollView.scrollBy(0, Math.abs(bottomMarginDiff))
                }
            }
        }
    }

    private fun observeData() {
        viewModel.discountCardName.observe(viewLifecycleOwner) {
            headingView.setTitle(it)
        }

        viewModel.discountCardDescription.observe(viewLifecycleOwner) {
            headingView.setDescription(it)
        }

        viewModel.discountCardFieldsInit.observe(viewLifecycleOwner) {
            setupCardFields(it)
        }

        viewModel.deleteButtonVisible.observe(viewLifecycleOwner) {
            deleteButton.visibility = if (it) View.VISIBLE else View.GONE
        }

        // Validation results arrive as a complete field list that replaces the adapter's contents,
        // including any values typed since the last set.
        viewModel.showValidationErrors.observe(viewLifecycleOwner) {
            fieldsAdapter.discountCardFields = it
        }

        viewModel.onGoToCardsList.observe(viewLifecycleOwner) {
            discountCardsCoordinator.goToCardList()
        }

        viewModel.onFinishDiscountCardsFlow.observe(viewLifecycleOwner) {
            discountCardsCoordinator.finishActivity()
        }
    }

    private fun setupCardFields(discountCardFieldsData: DiscountCardFieldsData) {
        fieldsAdapter.discountCardFields = discountCardFieldsData.getFields()
        // Only new cards get automatic focus. The 300 ms delay on the main looper runs
        // focusFirstField after the adapter has received the fields.
        if (discountCardFieldsData.isNewCard()) {
            Handler(Looper.getMainLooper()).postDelayed({ focusFirstField() }, 300)
        }
    }

    /**
     * Does nothing if the list has no child yet, or if the first child's holder is not a
     * DiscountCardFieldView or has no input.
     */
    private fun focusFirstField() {
        (fieldsView.getChildAt(0)?.let { fieldsView.getChildViewHolder(it) } as? DiscountCardFieldView)?.fieldInputView?.getInputMenu()?.apply {
            requestFocus()
            Utils.showKeyboard(this@DiscountCardDetailsFragment.context, this)
        }
    }

    private fun showDeleteDialog() {
        // The trailing lambda is the only path to onDeleteCard, so the card is deleted only when
        // the dialog invokes it.
        AlertDialogUtils.TWO_BUTTONS.showAlertDialogTwo(
            context,
            getString("delete_discount_card"),
            null,
            getString("delete"),
            getString("cancel")
        ) { viewModel.onDeleteCard() }
    }

    override fun onPause() {
        // Hides the keyboard before the base onPause runs, each time the screen pauses.
        Utils.hideKeyboard(activity)
        super.onPause()
    }

    companion object {
        private const val BUNDLE_DISCOUNT_CARD = "BUNDLE_DISCOUNT_CARD"

        @JvmStatic
        fun newInstance(discountCardId: Int = -1): DiscountCardDetailsFragment {
            return DiscountCardDetailsFragment().apply {
                arguments = Bundle().apply {
                    putInt(BUNDLE_DISCOUNT_CARD, discountCardId)
                }
            }
        }
    }
}
