/*
 * Every response subclass names itself as T, so Gson builds two objects per answer: the outer
 * envelope and the inner one held in data.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

/**
 * Envelope of every answer. Gson binds the payload object under "data" to T, so a response class
 * reads its own fields from getData(), not from itself.
 */
public class BaseResponse<T> {

    private int code;
    private InfoMessage infoMessage;
    private T data;

    public int getCode() {
        return code;
    }

    public InfoMessage getInfoMessage() {
        return infoMessage;
    }

    /**
     * Null when the answer had no data object, and every subclass getter then throws
     * NullPointerException because it dereferences this result.
     */
    public T getData() {
        return data;
    }

    protected void setData(T data) {
        this.data = data;
    }

    /**
     * A text the server wants shown to the user, for example after a password reset.
     */
    public static class InfoMessage {

        private String title;
        private String body;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
