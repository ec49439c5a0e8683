/*
 * Fills a heading with optional parts: each setter writes its text or child and switches that part
 * between VISIBLE and GONE, so a part with no content takes no space. The base class inflates the
 * layout and owns title and description. init then finds the extra views, applies their styles and
 * hides every optional part until a setter shows it. setHtmlDescription turns the links in HTML
 * into spans that report taps to an OnLinkClickListener instead of opening them.
 */
package com.dorrifen.menuwhite.views.molecules.headingviews;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.menuwhite.views.molecules.discount.DiscountConditionSectionView;
import com.dorrifen.menuwhite.views.molecules.discount.PrimaryDiscountTagView;
import com.dorrifen.sdk.models.DiscountTag;

/**
 * Screen heading: title, description, an optional info line, an optional link under it, an
 * optional primary tag above the title and an optional section of extra information (discount
 * conditions) below.
 */
public class DefaultHeadingView extends HeadingView {

    private MenuTextView textViewInfo;
    private MenuTextView textViewLink;
    private PrimaryDiscountTagView primaryTag;
    private FrameLayout additionalInfoContainer;

    public DefaultHeadingView(Context context) {
        super(context);
        init();
    }

    public DefaultHeadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultHeadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Must run before the lookups below, since it inflates the layout that holds them; 0 and 7
        // are the title and description style codes handed to MenuTextView.
        initViews(R.layout.default_heading_view, 0, 7);
        textViewInfo = findViewById(R.id.text_view_info);
        primaryTag = findViewById(R.id.primary_tag);
        additionalInfoContainer = findViewById(R.id.additional_info_container);
        textViewInfo.setTextViewStyle(6);
        textViewLink = findViewById(R.id.text_view_link);
        textViewLink.setTextViewStyle(22);
        // Starts every optional part hidden, so a fresh view shows nothing until its setters are
        // called.
        setInfo(null);
        setLink(null, null);
        removePrimaryTag();
        removeAdditionalInfo();
    }

    public void setInfo(@Nullable String info) {
        textViewInfo.setText(info);
        textViewInfo.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);
    }

    /**
     * A tappable text under the info line (for example "Translate menu"); hidden while empty.
     */
    public void setLink(@Nullable String link, @Nullable OnClickListener listener) {
        textViewLink.setText(link);
        textViewLink.setVisibility(TextUtils.isEmpty(link) ? GONE : VISIBLE);
        // A null listener removes any earlier click handler, so clearing the link also stops its
        // taps.
        textViewLink.setOnClickListener(listener);
    }

    /**
     * Shows HTML as the description; a tap on a link goes to the listener instead of a browser.
     */
    public void setHtmlDescription(@Nullable String html, @Nullable OnLinkClickListener listener) {
        if (TextUtils.isEmpty(html)) {
            setDescription(null);
            return;
        }
        // The fromHtml result is copied into a SpannableStringBuilder so spans can be removed and
        // added; the loop walks the array getSpans returned, so changing spans inside it does not
        // disturb the iteration.
        Spannable spanned = new SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        for (URLSpan urlSpan : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
            final String url = urlSpan.getURL();
            int start = spanned.getSpanStart(urlSpan);
            int end = spanned.getSpanEnd(urlSpan);
            int flags = spanned.getSpanFlags(urlSpan);
            // The URLSpan is removed, not just covered, because it is itself a clickable span and
            // would still respond to taps on the same range.
            spanned.removeSpan(urlSpan);
            // The new span takes the old range and flags and passes on the captured url; with a
            // null listener the text still looks like a link but a tap does nothing.
            spanned.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (listener != null) {
                        listener.onLinkClick(widget.getContext(), url);
                    }
                }
            }, start, end, flags);
        }
        textViewDescription.setText(spanned);
        // LinkMovementMethod is what delivers taps to ClickableSpans; without it the links would
        // not react.
        textViewDescription.setMovementMethod(LinkMovementMethod.getInstance());
        textViewDescription.setVisibility(VISIBLE);
    }

    public void setPrimaryTag(DiscountTag tag) {
        primaryTag.setPrimaryTag(tag);
        primaryTag.setVisibility(VISIBLE);
    }

    public void removePrimaryTag() {
        primaryTag.setVisibility(GONE);
    }

    /**
     * Replaces any section shown before.
     */
    public void setAdditionalInfo(DiscountConditionSectionView sectionView) {
        // Clearing first keeps at most one section; sectionView must have no other parent, since
        // addView throws for a child that already has one.
        additionalInfoContainer.removeAllViews();
        additionalInfoContainer.addView(sectionView);
        additionalInfoContainer.setVisibility(VISIBLE);
    }

    public void removeAdditionalInfo() {
        additionalInfoContainer.removeAllViews();
        additionalInfoContainer.setVisibility(GONE);
    }

    public interface OnLinkClickListener {
        void onLinkClick(Context context, String url);
    }
}
