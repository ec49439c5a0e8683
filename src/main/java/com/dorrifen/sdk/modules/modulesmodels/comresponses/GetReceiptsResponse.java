/*
 * Holds a Receipt list under the JSON key receipts, which the getter reads back through getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.receipt.Receipt;

import java.util.List;

public class GetReceiptsResponse extends BaseResponse<GetReceiptsResponse> {

    private List<Receipt> receipts;

    public List<Receipt> getReceipts() {
        return getData().receipts;
    }
}
