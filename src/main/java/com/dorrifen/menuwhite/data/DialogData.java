/*
 * An immutable holder. The two-argument constructor delegates with error set to false, so only the
 * three-argument form can mark a dialog as an error.
 */
package com.dorrifen.menuwhite.data;

/**
 * Title and message of an alert; isError marks the generic failure dialogs.
 */
public class DialogData {

    private final String title;
    private final String message;
    private final boolean error;

    public DialogData(String title, String message) {
        this(title, message, false);
    }

    public DialogData(String title, String message, boolean error) {
        this.title = title;
        this.message = message;
        this.error = error;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isError() {
        return error;
    }
}
