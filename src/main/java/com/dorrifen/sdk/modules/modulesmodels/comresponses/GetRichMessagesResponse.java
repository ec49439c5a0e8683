/*
 * Maps the JSON key rich_messages onto a RichMessage list, which getRichMessages reads from the
 * object getData() returns.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.richmessages.RichMessage;

import java.util.List;

public class GetRichMessagesResponse extends BaseResponse<GetRichMessagesResponse> {

    @SerializedName("rich_messages")
    private List<RichMessage> richMessages;

    public List<RichMessage> getRichMessages() {
        return getData().richMessages;
    }
}
