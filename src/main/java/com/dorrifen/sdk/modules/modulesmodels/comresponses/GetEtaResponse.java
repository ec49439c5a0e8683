/*
 * Uses a boxed Double so that a missing duration stays null instead of reading as 0.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

/**
 * Road travel estimate between two points; duration is in seconds and null when no route was
 * found.
 */
public class GetEtaResponse extends BaseResponse<GetEtaResponse> {

    private Double duration;

    public Double getDuration() {
        return getData().duration;
    }
}
