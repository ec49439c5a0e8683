/*
 * Holds one Receipt under the JSON key receipt, which its getter reads through getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.receipt.Receipt;

public class GetReceiptResponse extends BaseResponse<GetReceiptResponse> {

    private Receipt receipt;

    public Receipt getReceipt() {
        return getData().receipt;
    }
}
