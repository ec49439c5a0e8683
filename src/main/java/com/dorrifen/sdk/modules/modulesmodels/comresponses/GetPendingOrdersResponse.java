/*
 * Holds the pending Order list; getOrders reads it from the object getData() returns, not from
 * this instance.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.Order;

import java.util.List;

public class GetPendingOrdersResponse extends BaseResponse<GetPendingOrdersResponse> {

    private List<Order> orders;

    public List<Order> getOrders() {
        return getData().orders;
    }
}
