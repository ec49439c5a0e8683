/*
 * Styles a single centred input at 32sp in the bold body font, with its background removed so only
 * the underline below shows. The error state lives only in errorText's visibility:
 * setErrorWithText shows or hides the text, and updateLine reads that visibility back to colour
 * the underline, as focus changes also do. Number entry and extra input filters are appended to
 * the filters already present.
 */
package com.dorrifen.menuwhite.views.molecules.input;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.utils.TypefaceProvider;
import com.dorrifen.menuwhite.views.Font;
import com.dorrifen.menuwhite.views.elements.inputfields.MenuInput;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Large centred input for codes and amounts, with an underline and an error line below.
 */
public class LargeInputView extends LinearLayout {

    private MenuInput inputView;
    private MenuTextView errorText;
    private View inputLine;

    public LargeInputView(Context context) {
        super(context);
        init();
    }

    public LargeInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LargeInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.input_large, this);
        inputView = findViewById(R.id.large_input);
        errorText = findViewById(R.id.error_text);
        inputLine = findViewById(R.id.input_line);

        inputView.setGravity(Gravity.CENTER);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        inputView.setTypeface(TypefaceProvider.getTypeFace(getContext(), Font.BODY_BOLD));
        inputView.setSingleLine(true);
        inputView.setBackground(null);
        // This replaces any focus listener set earlier on the field; a caller that sets its own
        // through getInputView stops the underline from following focus.
        inputView.setOnFocusChangeListener((v, hasFocus) -> updateLine());
        errorText.setTextViewStyle(11);
        errorText.setGravity(Gravity.CENTER);
        // Starts with an empty, invisible error line and colours the underline for the unfocused
        // state.
        removeError();
    }

    public MenuInput getInputView() {
        return inputView;
    }

    public String getInputText() {
        Editable text = inputView.getText();
        // Never returns null; an empty field gives "".
        return text != null ? text.toString() : "";
    }

    public void setText(@Nullable String text) {
        inputView.setText(text);
    }

    public void setSelection(int index) {
        // Clamps the index to between 0 and the current length: index 10 on a 4-character text
        // puts the cursor at 4, and -3 puts it at 0.
        inputView.setSelection(Math.max(0, Math.min(index, inputView.length())));
    }

    public void setHint(@Nullable String hint) {
        inputView.setHint(hint);
    }

    public String getHint() {
        CharSequence hint = inputView.getHint();
        return hint != null ? hint.toString() : null;
    }

    public void setInputType(int inputType) {
        inputView.setInputType(inputType);
    }

    public int getInputType() {
        return inputView.getInputType();
    }

    public void setInputContentDescription(@Nullable String contentDescription) {
        inputView.setContentDescription(contentDescription);
    }

    public String getInputContentDescription() {
        CharSequence description = inputView.getContentDescription();
        return description != null ? description.toString() : null;
    }

    public void setOnTextChangeListener(TextWatcher textWatcher) {
        // Each call adds another watcher; watchers added earlier keep being called.
        inputView.addTextChangedListener(textWatcher);
    }

    public void setErrorWithText(@Nullable String error) {
        errorText.setText(error);
        // INVISIBLE rather than GONE keeps the line's height, so the input does not move when an
        // error appears.
        errorText.setVisibility(TextUtils.isEmpty(error) ? INVISIBLE : VISIBLE);
        updateLine();
    }

    public void removeError() {
        setErrorWithText(null);
    }

    /**
     * Decimal keyboard; the text keeps at most the given number of digits after the separator
     * (dot or comma).
     */
    public void setInputTypeNumbersWithDecimals(int decimals) {
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputView.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        // Existing filters are kept and the new one is appended, so calling this again adds a
        // second filter.
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(inputView.getFilters()));
        filters.add((source, start, end, dest, dstart, dend) -> {
            // Builds the text as it would read after the edit, so the check covers typing, pasting
            // and deleting alike.
            String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length());
            // Finds whichever separator is present; when both are present, the text is rejected
            // below anyway.
            int separator = Math.max(result.indexOf('.'), result.indexOf(','));
            if (separator >= 0 && (result.length() - separator - 1 > decimals
                    || result.indexOf('.') != result.lastIndexOf('.') || result.indexOf(',') != result.lastIndexOf(',')
                    || (result.indexOf('.') >= 0 && result.indexOf(',') >= 0))) {
                // Returning the replaced part of dest cancels the edit. With decimals 2, "12.3"
                // plus "4" gives "12.34" (5 - 2 - 1 = 2, kept), and plus "5" gives "12.345" (3
                // decimals, dropped); "1.2." and "1.2," are dropped too.
                return dest.subSequence(dstart, dend);
            }
            // null accepts the edit unchanged; text with no separator is always accepted.
            return null;
        });
        inputView.setFilters(filters.toArray(new InputFilter[0]));
    }

    /**
     * Adds the given filters (for example upper case) to those already on the input.
     */
    public void setAllCapsFilter(InputFilter[] inputFilters) {
        List<InputFilter> filters = new ArrayList<>(Arrays.asList(inputView.getFilters()));
        // The given filters run after the ones already set, in array order.
        filters.addAll(Arrays.asList(inputFilters));
        inputView.setFilters(filters.toArray(new InputFilter[0]));
    }

    private void updateLine() {
        Context context = getContext();
        // The error state is read from visibility, so an error is on exactly when setErrorWithText
        // last got non-empty text.
        boolean hasError = errorText.getVisibility() == VISIBLE;
        int errorColor = ContextCompat.getColor(context, R.color.menu_input_error);
        // errorText always uses the error colour, since this view has no neutral subtext.
        errorText.setTextColor(errorColor);
        inputLine.setBackgroundColor(hasError ? errorColor
                : inputView.hasFocus() ? ResourceManager.getAccentDefault(context) : ResourceManager.getInputPassive(context));
    }
}
