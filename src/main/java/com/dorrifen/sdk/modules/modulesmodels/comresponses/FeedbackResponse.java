/*
 * Returns the url string from the data object, or null.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;


public class FeedbackResponse extends BaseResponse<FeedbackResponse> {

    private String url;

    public String getUrl() {
        return getData().url;
    }
}
