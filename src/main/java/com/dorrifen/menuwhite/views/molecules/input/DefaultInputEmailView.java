/*
 * Puts the keyboard in email mode and, on each isValidate call, checks the trimmed text against
 * Android's Patterns.EMAIL_ADDRESS, writing the result into the base view's error line.
 */
package com.dorrifen.menuwhite.views.molecules.input;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Patterns;

import androidx.annotation.Nullable;

import com.dorrifen.sdk.resources.StringResourceManager;

/**
 * Email field; isValidate checks the address format and shows an error under the field when it
 * does not match.
 */
public class DefaultInputEmailView extends DefaultInputView {

    public DefaultInputEmailView(Context context) {
        super(context);
        init();
    }

    public DefaultInputEmailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultInputEmailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public boolean isValidate() {
        // Only the checked copy is trimmed; the field keeps any spaces, so callers reading
        // getInputText should trim too. Empty text fails the pattern.
        String email = getInputText().trim();
        boolean valid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (valid) {
            // Passing null also clears any description subtext under the field.
            removeError(null);
        } else {
            setCustomError(StringResourceManager.get().getString("invalid_email"));
        }
        return valid;
    }
}
