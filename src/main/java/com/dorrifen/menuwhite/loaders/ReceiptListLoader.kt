/*
 * Keeps one process-wide loader and one LiveData of receipts, both in the companion object.
 * getHomeReceipts starts a load and returns that LiveData, so every caller observes the same
 * stream. A later page replaces what earlier observers see rather than adding to it.
 */
package com.dorrifen.menuwhite.loaders

import androidx.lifecycle.MutableLiveData
import com.dorrifen.sdk.models.receipt.Receipt
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * Loads pages of the customer's order receipts for the home screen; every page request posts to
 * the one shared LiveData.
 */
class ReceiptListLoader private constructor() {

    companion object {
        private var instance: ReceiptListLoader? = null

        /**
         * Living in the companion, it is shared by every caller; postValue lets the async
         * callbacks deliver from any thread.
         */
        private val receipts: MutableLiveData<List<Receipt>> = MutableLiveData()

        fun get(): ReceiptListLoader {
            // Created on the first call and reused afterwards. The instance holds no state, since
            // the LiveData lives in the companion.
            return instance ?: ReceiptListLoader().also { instance = it }
        }
    }

    /**
     * Starts a request for the page and returns the shared LiveData at once. A guest, or a failed
     * request, gets an empty list.
     */
    fun getHomeReceipts(pageNumber: Int): MutableLiveData<List<Receipt>> {
        callReceiptsApi(pageNumber)

        return receipts
    }

    private fun callReceiptsApi(pageNumber: Int) {
        val coreModule = MenuCoreModule.get()
        // Guests get an empty list without any network call.
        if (!coreModule.isLoggedIn()) {
            receipts.postValue(emptyList())
            return
        }
        // Error details are dropped, so to observers a failure looks the same as having no
        // receipts.
        coreModule.getOrdersReceiptsAsync(pageNumber, { response ->
            receipts.postValue(response.getReceipts() ?: emptyList())
        }, { _ ->
            receipts.postValue(emptyList())
        })
    }
}
