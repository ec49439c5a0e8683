/*
 * Holds one Order under the JSON key order; getOrder reads it from the object getData() returns.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Order;

public class PostCreateOrderResponse extends BaseResponse<PostCreateOrderResponse> {

    private Order order;

    public Order getOrder() {
        return getData().order;
    }
}
