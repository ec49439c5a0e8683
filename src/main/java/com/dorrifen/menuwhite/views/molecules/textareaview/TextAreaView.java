/*
 * Wraps a MenuInput in a vertical layout with an error line and a counter below it, all inflated
 * from text_area_view. Error state shows in two ways at once: the error text becomes visible, and
 * setBorder redraws the input's outline in the error colour. setErrorTextWithMessage turns both on
 * or off together, and any edit turns both off. The counter stays hidden and unwritten until
 * setMaximumCharacters gives it a positive limit; after that, every edit refreshes it.
 */
package com.dorrifen.menuwhite.views.molecules.textareaview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.inputfields.MenuInput;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Multi-line text input in a bordered box, with a character counter and an error line below.
 * Typing clears the error.
 */
public class TextAreaView extends LinearLayout {

    private MenuInput inputComment;
    private MenuTextView errorText;
    private MenuTextView counterText;
    /**
     * Zero until setMaximumCharacters runs; updateCounter writes nothing while it is not positive.
     */
    private int maximumCharacters;

    public TextAreaView(Context context) {
        super(context);
        init();
    }

    public TextAreaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextAreaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Inflation has to come before the findViewById calls, because the three children exist
        // only once text_area_view is attached to this layout.
        inflate(getContext(), R.layout.text_area_view, this);
        inputComment = findViewById(R.id.input_comment);
        errorText = findViewById(R.id.error_text);
        counterText = findViewById(R.id.text_view_counter);

        inputComment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        inputComment.setGravity(Gravity.TOP | Gravity.START);
        inputComment.setMinLines(5);
        errorText.setTextViewStyle(11);
        errorText.setTextColor(ContextCompat.getColor(getContext(), R.color.menu_input_error));
        counterText.setTextViewStyle(11);
        // Starts with the passive outline and both lines hidden, matching a field with no error
        // and no limit.
        setBorder(false);
        errorText.setVisibility(GONE);
        counterText.setVisibility(GONE);

        inputComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change the watcher reports, so the counter follows typing and
                // deletion alike.
                updateCounter();
                // Clears the error only when it is showing, so ordinary typing does not rebuild
                // the background drawable on each keystroke.
                if (errorText.getVisibility() == VISIBLE) {
                    errorText.setVisibility(GONE);
                    setBorder(false);
                }
            }
        });
    }

    public MenuInput getInputComment() {
        return inputComment;
    }

    public String getInputText() {
        Editable text = inputComment.getText();
        // Returns an empty string instead of null, so callers can test the length directly.
        return text != null ? text.toString() : "";
    }

    public void setHintText(@Nullable String hint) {
        inputComment.setHint(hint);
    }

    public void setInputContentDescription(@Nullable String contentDescription) {
        inputComment.setContentDescription(contentDescription);
    }

    public void setErrorMenuTextContentDescription(@Nullable String contentDescription) {
        errorText.setContentDescription(contentDescription);
    }

    public void setErrorTextWithMessage(@Nullable String message) {
        errorText.setText(message);
        // A null or empty message hides the line and restores the passive outline, so passing null
        // is how callers clear an error.
        errorText.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
        setBorder(!TextUtils.isEmpty(message));
    }

    /**
     * Limits the text length and shows a "typed / maximum" counter.
     */
    public void setMaximumCharacters(int maximum) {
        this.maximumCharacters = maximum;
        inputComment.setMaxLength(maximum);
        counterText.setVisibility(VISIBLE);
        // Example: a limit of 200 with 12 characters already typed shows 12/200 at once, without
        // waiting for the next edit.
        updateCounter();
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Forwards focus requests to the input, so focusing this container puts the cursor in the
        // text field.
        return inputComment.requestFocus(direction, previouslyFocusedRect);
    }

    private void updateCounter() {
        if (maximumCharacters > 0) {
            counterText.setText(inputComment.length() + "/" + maximumCharacters);
        }
    }

    private void setBorder(boolean error) {
        GradientDrawable background = new GradientDrawable();
        // Builds a new drawable on each call; only the stroke colour differs between the error and
        // passive states, while radius, fill and stroke width stay the same.
        background.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.corner_radius));
        background.setColor(ResourceManager.getBackgroundDefault(getContext()));
        background.setStroke(getResources().getDimensionPixelSize(R.dimen.stroke_height), error
                ? ContextCompat.getColor(getContext(), R.color.menu_input_error)
                : ResourceManager.getInputPassive(getContext()));
        inputComment.setBackground(background);
    }
}
