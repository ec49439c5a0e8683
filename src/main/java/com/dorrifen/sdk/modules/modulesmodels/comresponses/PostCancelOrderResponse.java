/*
 * Holds the Order returned under the key order, which the getter reads through getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Order;

public class PostCancelOrderResponse extends BaseResponse<PostCancelOrderResponse> {

    private Order order;

    public Order getOrder() {
        return getData().order;
    }
}
