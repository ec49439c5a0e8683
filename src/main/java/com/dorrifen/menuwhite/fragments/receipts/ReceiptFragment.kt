/*
 * Fetches one order's receipt from the core module and shows it through a ReceiptInfoListAdapter.
 * The fragment passes itself to the adapter as the OrderStatusListener, so a cancel made from the
 * receipt calls onOrderCanceled, which fetches and rebuilds the receipt again.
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
import com.dorrifen.menuwhite.adapters.ReceiptInfoListAdapter
import com.dorrifen.menuwhite.callbacks.OrderStatusListener
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager

/**
 * One order's receipt (venue, items, totals, payment), with its cancel row while it can be
 * cancelled; the order id comes in "bundle_order_id".
 */
class ReceiptFragment : BaseFragment(), OrderStatusListener {
    private lateinit var rvReceipt: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_receipt, container, false)
        // getBackgroundPoop supplies the root background.
        root.setBackgroundColor(ResourceManager.getBackgroundPoop(requireContext()))
        rvReceipt = root.findViewById(R.id.rvReceipt)
        rvReceipt.layoutManager = LinearLayoutManager(requireContext())
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activeCoordinator.setToolbarTitle(getString("receipt"))
        loadReceipt()
    }

    private fun loadReceipt() {
        // A missing "bundle_order_id" reads as 0. Both callbacks check isAdded, because they can
        // arrive after the fragment has been detached, when requireActivity and requireContext
        // would throw.
        coreModule.getOrderReceiptAsync(requireArguments().getLong("bundle_order_id"), { response ->
            if (isAdded) rvReceipt.adapter = ReceiptInfoListAdapter(requireActivity(), response.receipt, null, this)
        }, { error ->
            if (isAdded) ErrorHelper.handleError(requireContext(), error)
        })
    }

    /**
     * The receipt is fetched again so the list matches the order's new state. The adapter is
     * replaced, not updated.
     */
    override fun onOrderCanceled() {
        loadReceipt()
    }
}
