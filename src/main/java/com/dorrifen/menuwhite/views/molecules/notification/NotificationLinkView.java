/*
 * Shows a notice bar with a message and an optional link text at its end, on a rounded
 * accent-light background; the owner attaches click handling.
 */
package com.dorrifen.menuwhite.views.molecules.notification;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;

/**
 * Notice bar with a message and a link (for example "change") at its end; the owner handles the
 * click on the whole bar.
 */
public class NotificationLinkView extends LinearLayout {

    private MenuTextView notificationTextBody;
    private MenuTextView buttonLink;

    public NotificationLinkView(Context context) {
        super(context);
        init();
    }

    public NotificationLinkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotificationLinkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // No orientation is set, so this layout keeps LinearLayout's default horizontal
        // orientation and lays the message and link side by side.
        inflate(getContext(), R.layout.notification_link_view, this);
        notificationTextBody = findViewById(R.id.notification_text_body);
        buttonLink = findViewById(R.id.link_button_notification_link);
        notificationTextBody.setTextViewStyle(9);
        buttonLink.setTextViewStyle(22);
        // The rounded background is set on this view itself, so the message and link share one
        // box.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.corner_radius));
        background.setColor(ResourceManager.getAccentLight(getContext()));
        setBackground(background);
    }

    public void setNotificationBodyText(@Nullable String text) {
        notificationTextBody.setText(text);
    }

    public void setButtonLinkText(@Nullable String text) {
        // An empty or null link text hides the link and leaves only the message; the bar itself
        // stays visible.
        buttonLink.setText(text);
        buttonLink.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        notificationTextBody.setContentDescription(contentDescription);
    }

    /**
     * The link has its own description, so screen readers can announce it apart from the message.
     */
    public void setButtonLinkContentDescription(@Nullable String contentDescription) {
        buttonLink.setContentDescription(contentDescription);
    }
}
