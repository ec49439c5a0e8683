/*
 * Parsed from the body of a failed call. Unlike the success types it does not extend BaseResponse,
 * so its getters return its own fields directly.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

/**
 * Body of a failed answer. code is the server's own error code (for example 1016 when new terms
 * must be accepted), not the HTTP status.
 */
public class ErrorResponse {

    private int code;
    private String errorId;
    private BaseResponse.InfoMessage infoMessage;
    /**
     * Separate from BaseResponse.data, this is always an ErrorData. It and its infoMessage may
     * each be null, so callers check both before reading the message.
     */
    private ErrorData data;

    public int getCode() {
        return code;
    }

    public String getErrorId() {
        return errorId;
    }

    public BaseResponse.InfoMessage getInfoMessage() {
        return infoMessage;
    }

    public ErrorData getData() {
        return data;
    }

    /**
     * Loyalty errors carry their message inside data, with the text under "message".
     */
    public static class ErrorData {

        private ErrorInfoMessage infoMessage;

        public ErrorInfoMessage getInfoMessage() {
            return infoMessage;
        }
    }

    public static class ErrorInfoMessage {

        private String title;
        private String message;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }
}
