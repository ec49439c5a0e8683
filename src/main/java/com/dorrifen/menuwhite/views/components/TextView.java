/*
 * Shows a card with an optional title, description and link over a rounded, stroked background,
 * and hides each text view whose string is null or empty. setLink wires the link text to a
 * MenuAction. IN_APP targets go through the BaseCoordinator passed to setCoordinator, while any
 * other target, or an IN_APP target with no coordinator, is opened with an ACTION_VIEW intent. The
 * coordinator is read at click time, so setCoordinator may be called before or after setLink.
 */
package com.dorrifen.menuwhite.views.components;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.coordinators.BaseCoordinator;
import com.dorrifen.menuwhite.models.home.MenuAction;
import com.dorrifen.menuwhite.models.home.MenuLink;
import com.dorrifen.menuwhite.utils.ResourceManager;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.sdk.brandresources.home.MenuString;

public class TextView extends LinearLayout {

    private MenuTextView textviewTitle;
    private MenuTextView textviewDescription;
    private MenuTextView textviewLink;

    private BaseCoordinator coordinator;

    public TextView(Context context) {
        super(context);

        initViews();
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initViews();
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.view_text_view, this);

        textviewTitle = view.findViewById(R.id.text_view_title);
        textviewDescription = view.findViewById(R.id.text_view_description);
        textviewLink = view.findViewById(R.id.text_view_link);

        // The same horizontal inset is used on both sides; top and bottom use the margin_17 and
        // margin_19 sizes.
        int horizontal = getResources().getDimensionPixelSize(R.dimen.margin_24);
        this.setPaddingRelative(
                horizontal,
                getResources().getDimensionPixelSize(R.dimen.margin_17),
                horizontal,
                getResources().getDimensionPixelSize(R.dimen.margin_19)
        );

        setBackground(getDrawableBackground());
    }

    /**
     * Builds a new rounded rectangle on each call, with corner_radius corners, the default
     * background fill and a stroke_height outline in the dark line colour.
     */
    private GradientDrawable getDrawableBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.corner_radius));
        drawable.setColor(ResourceManager.getBackgroundDefault(getContext()));
        drawable.setStroke(getResources().getDimensionPixelSize(R.dimen.stroke_height), ResourceManager.getLineDark10(getContext()));

        return drawable;
    }

    public void setTitle(MenuString title) {
        // Visible only when the title, its string, and a non-empty string are all present; the
        // text is still set when hidden, so a null title clears the old text.
        textviewTitle.setVisibility(null != title && null != title.getString() && !title.getString().isEmpty() ? View.VISIBLE : View.GONE);

        textviewTitle.setText(null != title ? title.getString() : null);
    }

    public void setTitleContentDescription(String title ) {
        textviewTitle.setContentDescription(title);
    }

    public void setDescription(MenuString description) {
        // Follows the same visibility and clearing rules as setTitle.
        textviewDescription.setVisibility(null != description && null != description.getString() && !description.getString().isEmpty() ? View.VISIBLE : View.GONE);

        textviewDescription.setText(null != description ? description.getString() : null);
    }

    public void setDescriptionContentDescription(String description) {
        textviewDescription.setContentDescription(description);
    }

    public void setCoordinator(BaseCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    public void setLink(MenuLink menuLink) {
        MenuString title = null != menuLink ? menuLink.getTitle() : null;

        // The link follows the same rule: it is hidden when menuLink, its title or the title
        // string is null or empty.
        textviewLink.setVisibility(null != title && null != title.getString() && !title.getString().isEmpty() ? View.VISIBLE : View.GONE);

        textviewLink.setText(null != title ? title.getString() : null);
        // Reads the visibility set just above, so a click listener is attached only while the link
        // is shown; otherwise the listener is set to null, which removes any earlier one.
        textviewLink.setOnClickListener(textviewLink.getVisibility() == View.VISIBLE ?
        view -> {
            // menuLink is captured when setLink runs, so each later setLink call installs a new
            // listener rather than changing this one.
            MenuAction action = null != menuLink ? menuLink.getAction() : null;

            if (null == action)
                return;

            // IN_APP targets go to the coordinator with an empty second argument; with no
            // coordinator they fall through to the system intent below.
            if (action.getActionTarget() == MenuAction.Target.IN_APP) {

                if (null != coordinator) {
                    coordinator.openExternalLink(action.getActionHref(), "");
                    return;
                }

            }

            // If no activity can handle the href, nothing opens.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(action.getActionHref()));
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        } :
        null);
    }

    public void setLinkContentDescription(String link) {
        textviewLink.setContentDescription(link);
    }
}
