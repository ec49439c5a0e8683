package com.dorrifen.sdk.modules.modulesmodels.comresponses.auth;

import com.dorrifen.sdk.modules.modulesmodels.comresponses.BaseResponse;

/**
 * Carries no payload; the screen shows the envelope's infoMessage.
 */
public class PostResetPasswordResponse extends BaseResponse<PostResetPasswordResponse> {
}
