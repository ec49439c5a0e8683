/*
 * Turns the base field's clear button into a show/hide toggle. Each tap flips passwordVisible, and
 * updatePasswordVisibility then switches the input type, keeps the font and cursor, relabels the
 * button and reruns updateState. The updateState override applies the base rules and then always
 * shows the button. isValidate writes its outcome into the base error line.
 */
package com.dorrifen.menuwhite.views.molecules.input;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dorrifen.sdk.resources.StringResourceKeys;
import com.dorrifen.sdk.resources.StringResourceManager;

/**
 * Password field whose end button shows or hides the password. isValidate uses the custom
 * validation callback when one is set, otherwise it asks for at least six characters, the rule
 * that password_rule_description shows.
 */
public class DefaultInputPasswordView extends DefaultInputView {

    private static final int MIN_LENGTH = 6;

    private CustomValidationCallback customValidationCallback;
    private boolean passwordVisible;

    public DefaultInputPasswordView(Context context) {
        super(context);
        init();
    }

    public DefaultInputPasswordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultInputPasswordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setHintText(StringResourceManager.get().getString("password"));
        // setOnClickListener replaces the base listener that cleared the text, so tapping the
        // button never empties the field here.
        clearIcon.setOnClickListener(v -> {
            passwordVisible = !passwordVisible;
            updatePasswordVisibility();
        });
        // Starts in hidden mode, because passwordVisible begins false.
        updatePasswordVisibility();
    }

    public void setCustomValidationCallback(@Nullable CustomValidationCallback callback) {
        this.customValidationCallback = callback;
    }

    public boolean isValidate() {
        // The callback gets no text, so it must read the field itself, and it replaces the length
        // rule rather than adding to it; the length counts every character including spaces, so
        // "12345" fails and "12 345" passes.
        boolean valid = customValidationCallback != null
                ? customValidationCallback.isValid()
                : getInputText().length() >= MIN_LENGTH;
        if (valid) {
            removeError(null);
        } else {
            setCustomError(StringResourceManager.get().getString("password_rule_description"));
        }
        return valid;
    }

    private void updatePasswordVisibility() {
        // Read before the type change and put back afterwards, capped to the text length; -1 means
        // there is no selection, and then nothing is restored.
        int selection = inputMenu.getSelectionEnd();
        // A password input type sets a monospace face; the field keeps its own font.
        Typeface typeface = inputMenu.getTypeface();
        inputMenu.setInputType(InputType.TYPE_CLASS_TEXT | (passwordVisible
                ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        inputMenu.setTypeface(typeface);
        if (selection >= 0) {
            inputMenu.setSelection(Math.min(selection, inputMenu.length()));
        }
        StringResourceManager resources = StringResourceManager.get();
        clearIcon.setText(resources.getString(passwordVisible ? StringResourceKeys.HIDE_PASSWORD : StringResourceKeys.SHOW_PASSWORD));
        updateState();
    }

    /**
     * The eye button stays visible, also while the field is empty.
     */
    @Override
    protected void updateState() {
        super.updateState();
        if (clearIcon != null) {
            clearIcon.setVisibility(VISIBLE);
        }
    }

    public interface CustomValidationCallback {
        boolean isValid();
    }
}
