/*
 * Shows the first page of the customer's receipts in a vertical list. onCreateView inflates the
 * layout and keeps the empty-message view and the list. onViewCreated sets the toolbar title and
 * requests the receipts, and the success callback hands them to showReceipts, which toggles the
 * empty message and sets an adapter configured from the home screen's receipt-list entry. Both
 * callbacks check isAdded first, because a response can arrive after the fragment is detached,
 * when requireContext would throw.
 */
package com.dorrifen.menuwhite.fragments.receipts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.adapters.home.HomeReceiptAdapter
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ConfigUtils
import com.dorrifen.menuwhite.utils.HomeConfig
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView
import com.dorrifen.sdk.models.receipt.Receipt

/**
 * The customer's past orders, newest first; a receipt opens its details, and its link orders it
 * again.
 */
class ReceiptsFragment : BaseFragment() {
    private lateinit var rvReceipts: RecyclerView
    private lateinit var tvEmptyList: MenuTextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_receipts, container, false)
        root.setBackgroundColor(ResourceManager.getBackgroundDefault(requireContext()))
        tvEmptyList = root.findViewById(R.id.tvEmptyList)
        rvReceipts = root.findViewById(R.id.rvReceipts)
        rvReceipts.layoutManager = LinearLayoutManager(requireContext())
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activeCoordinator.setToolbarTitle(getString("receipts"))
        // Only page 1 is requested. A null receipts field becomes an empty list, so the empty
        // message shows.
        coreModule.getOrdersReceiptsAsync(1, { response ->
            if (isAdded) showReceipts(response.receipts ?: emptyList())
        }, { error ->
            if (isAdded) ErrorHelper.handleError(requireContext(), error)
        })
    }

    private fun showReceipts(receipts: List<Receipt>) {
        tvEmptyList.text = getString("no_receipts")
        tvEmptyList.visibility = if (receipts.isEmpty()) View.VISIBLE else View.GONE
        // receiptListConfig returns null when the home config is missing or has no RECEIPT_LIST
        // entry, and that null goes to the adapter as it is.
        rvReceipts.adapter = HomeReceiptAdapter(receiptListConfig(), receipts, activeCoordinator)
    }

    /**
     * The cards show what the brand's home receipt list shows.
     */
    private fun receiptListConfig(): HomeConfig? =
        ConfigUtils.getHomeConfig(requireContext())?.firstOrNull { it?.type == HomeConfig.Type.RECEIPT_LIST }
}
