/*
 * Wraps a MenuInput with a label, a clear button, an error line and an underline, all drawn by one
 * method: updateState recomputes every visible part from the current text, focus, hint, info and
 * error fields. It runs after each text change, each focus change and each setter, so a setter
 * only stores its value and lets updateState draw it. Errors and the description subtext share
 * errorText, and hasError decides which of them it holds and which colours are used. Focus changes
 * of the inner field are passed on to listeners added here, with this view as the source.
 */
package com.dorrifen.menuwhite.views.molecules.input;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.inputfields.MenuInput;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text field of a form: a label above the input, a clear button at its end, an underline and a
 * line below for either a hint (description subtext) or an error. The label shows the hint text
 * once the field holds text, or the info text set with setInputInfo.
 */
public class DefaultInputView extends LinearLayout {

    /**
     * Protected so subclasses can restyle these parts and replace their listeners, as the password
     * field does with clearIcon.
     */
    protected MenuInput inputMenu;
    protected MenuTextView inputInfo;
    protected MenuTextView clearIcon;
    protected MenuTextView errorText;
    protected View inputLine;

    /**
     * Needed because init takes the inner field's only focus listener slot; listeners are never
     * removed, and one added twice is called twice.
     */
    private final List<OnFocusChangeListener> focusChangeListeners = new ArrayList<>();
    private String hintText;
    private String infoText;
    private String customError;
    private String descriptionSubtext;
    private boolean clearIconEnabled = true;
    /**
     * True while errorText holds an error rather than the description subtext; updateState uses it
     * to pick the error colour.
     */
    private boolean hasError;

    public DefaultInputView(Context context) {
        super(context);
        init();
    }

    public DefaultInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // getLayoutId is called from the constructor, before a subclass's own fields are set, so
        // an override must return a constant and must not read subclass fields.
        inflate(getContext(), getLayoutId(), this);
        inputMenu = findViewById(R.id.input_menu);
        inputInfo = findViewById(R.id.input_info);
        clearIcon = findViewById(R.id.clear_icon);
        errorText = findViewById(R.id.error_text);
        inputLine = findViewById(R.id.input_line);

        inputInfo.setTextViewStyle(11);
        errorText.setTextViewStyle(11);
        clearIcon.setTextViewStyle(4);
        clearIcon.setTextColor(ResourceManager.getIconIdle(getContext()));
        inputMenu.setSingleLine(true);

        // Setting the text fires the text watcher, and updateState then hides the button again.
        clearIcon.setOnClickListener(v -> inputMenu.setText(""));
        inputMenu.setOnFocusChangeListener((v, hasFocus) -> {
            updateState();
            // Iterates over a copy so a listener can add another listener during the call without
            // a ConcurrentModificationException.
            for (OnFocusChangeListener listener : new ArrayList<>(focusChangeListeners)) {
                listener.onFocusChange(this, hasFocus);
            }
        });
        inputMenu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateState();
            }
        });
        updateState();
    }

    protected int getLayoutId() {
        return R.layout.input_view;
    }

    public String getInputText() {
        Editable text = inputMenu.getText();
        // Never returns null; a field with no text gives "".
        return text != null ? text.toString() : "";
    }

    public void setInputText(@Nullable String text) {
        inputMenu.setText(text);
        // Moves the cursor to the end of the new text; for null the field is empty and no
        // selection is set.
        if (text != null) {
            inputMenu.setSelection(inputMenu.length());
        }
    }

    public MenuInput getInputMenu() {
        return inputMenu;
    }

    public void setHintText(@Nullable String hintText) {
        // The hint shows inside the empty field and, through updateState, becomes the label above
        // it once text is typed.
        this.hintText = hintText;
        inputMenu.setHint(hintText);
        updateState();
    }

    public String getHintText() {
        return hintText;
    }

    public void setInputInfo(@Nullable String info) {
        // A non-empty info text wins over the hint as the label, whether or not the field holds
        // text.
        this.infoText = info;
        updateState();
    }

    public void setInputContentDescription(@Nullable String contentDescription) {
        inputMenu.setContentDescription(contentDescription);
    }

    public String getInputContentDescription() {
        return toString(inputMenu.getContentDescription());
    }

    public void setInputInfoContentDescription(@Nullable String contentDescription) {
        inputInfo.setContentDescription(contentDescription);
    }

    public String getInputInfoContentDescription() {
        return toString(inputInfo.getContentDescription());
    }

    public void setErrorTextContentDescription(@Nullable String contentDescription) {
        errorText.setContentDescription(contentDescription);
    }

    public String getErrorTextContentDescription() {
        return toString(errorText.getContentDescription());
    }

    public void setContentDescriptionForEditTextIcon(@Nullable String contentDescription) {
        clearIcon.setContentDescription(contentDescription);
    }

    public String getContentDescriptionForEditTextIcon() {
        return toString(clearIcon.getContentDescription());
    }

    public void setInputType(int inputType) {
        inputMenu.setInputType(inputType);
    }

    public int getInputType() {
        return inputMenu.getInputType();
    }

    public void setImeOptions(int imeOptions) {
        inputMenu.setImeOptions(imeOptions);
    }

    public int getImeOptions() {
        return inputMenu.getImeOptions();
    }

    public void setEllipsize(@Nullable TextUtils.TruncateAt ellipsize) {
        inputMenu.setEllipsize(ellipsize);
    }

    public TextUtils.TruncateAt getEllipsize() {
        return inputMenu.getEllipsize();
    }

    public void addOnTextChangeListener(TextWatcher textWatcher) {
        inputMenu.addTextChangedListener(textWatcher);
    }

    public void addOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListeners.add(listener);
    }

    public void hideClearIcon() {
        clearIconEnabled = false;
        updateState();
    }

    /**
     * Shows the text as an error under the field; null or empty clears the error.
     */
    public void setCustomError(@Nullable String error) {
        // customError keeps the value as given, even when it is empty and no error is shown.
        this.customError = error;
        setErrorText(error);
    }

    public String getCustomError() {
        return customError;
    }

    public void setErrorText(@Nullable String error) {
        // An empty error does not blank the line: errorText falls back to descriptionSubtext, so
        // with subtext "Optional", setErrorText("") shows "Optional" in the normal colour.
        hasError = !TextUtils.isEmpty(error);
        errorText.setText(hasError ? error : descriptionSubtext);
        updateState();
    }

    /**
     * Hint shown under the field while there is no error.
     */
    public void setDescriptionSubtext(@Nullable String subtext) {
        this.descriptionSubtext = subtext;
        // A new subtext always ends the error state, even while an error is showing.
        hasError = false;
        customError = null;
        errorText.setText(subtext);
        updateState();
    }

    /**
     * Clears the error and shows the given subtext in its place, or nothing for null.
     */
    public void removeError(@Nullable String subtext) {
        customError = null;
        setDescriptionSubtext(subtext);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Sends focus to the inner field, so requesting focus on this wrapper puts the cursor in
        // the input; View's other requestFocus overloads end up here.
        return inputMenu.requestFocus(direction, previouslyFocusedRect);
    }

    protected boolean hasError() {
        return hasError;
    }

    protected void updateState() {
        Context context = getContext();
        boolean hasText = inputMenu.length() > 0;
        // Example: with info null, hint "Email" and no text there is no label; typing "a" makes
        // the label "Email"; any non-empty info is shown instead.
        String label = !TextUtils.isEmpty(infoText) ? infoText : (hasText ? hintText : null);
        inputInfo.setText(label);
        // INVISIBLE keeps the label's space, so the field does not shift when the label appears.
        inputInfo.setVisibility(TextUtils.isEmpty(label) ? INVISIBLE : VISIBLE);
        // The button needs all three: not turned off by hideClearIcon, some text, and an enabled
        // field.
        clearIcon.setVisibility(clearIconEnabled && hasText && inputMenu.isEnabled() ? VISIBLE : GONE);

        int errorColor = ContextCompat.getColor(context, R.color.menu_input_error);
        // errorText collapses when it holds neither an error nor a subtext.
        errorText.setVisibility(TextUtils.isEmpty(errorText.getText()) ? GONE : VISIBLE);
        errorText.setTextColor(hasError ? errorColor : ResourceManager.getFontDefaultColor60(context));
        // The underline colour goes by priority: error first, then focus (accent), else the
        // passive colour.
        inputLine.setBackgroundColor(hasError ? errorColor
                : inputMenu.hasFocus() ? ResourceManager.getAccentDefault(context) : ResourceManager.getInputPassive(context));
    }

    @Nullable
    private static String toString(@Nullable CharSequence text) {
        return text != null ? text.toString() : null;
    }
}
