/*
 * Builds a heading row over a horizontal RecyclerView and leaves filling both to the owner.
 * setMenuHeading sets the title and its visibility, setAdapter the items, and
 * setOnLinkClickListener the link action. The RecyclerView is protected so that subclasses can add
 * padding, decorations or snapping in their own init, which runs after this one. Only one item
 * decoration is kept at a time, tracked in dividerItemDecoration.
 */
package com.dorrifen.menuwhite.views.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.coordinators.BaseCoordinator;
import com.dorrifen.menuwhite.models.home.MenuHeading;
import com.dorrifen.menuwhite.views.elements.textviews.MenuTextView;
import com.dorrifen.sdk.resources.StringResourceManager;

/**
 * Home section: a heading with an optional "view all" link above a horizontal list. The heading
 * is hidden when the configured heading has no title.
 */
public class ListView extends LinearLayout {

    /**
     * Protected so that subclasses can set it up after the base init has found it.
     */
    protected RecyclerView recyclerView;
    private LinearLayout headingLayout;
    private MenuTextView headingTitle;
    private MenuTextView headingLink;
    private BaseCoordinator coordinator;
    /**
     * The one decoration currently attached, or null; setItemDecoration removes it before adding
     * the next.
     */
    private RecyclerView.ItemDecoration dividerItemDecoration;

    public ListView(Context context) {
        super(context);
        init();
    }

    public ListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_list_component, this);
        headingLayout = findViewById(R.id.heading_layout);
        headingTitle = findViewById(R.id.text_view_title);
        headingLink = findViewById(R.id.text_view_link);
        recyclerView = findViewById(R.id.recycler_view);

        headingTitle.setTextViewStyle(1);
        headingLink.setTextViewStyle(22);
        // The link text is read once here, so it stays in the language that was active at
        // construction.
        headingLink.setText(StringResourceManager.get().getString("view_all"));
        // Items run in one horizontal row; false keeps the normal, not reversed, order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The list does not pass nested scroll events to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // Hidden until setMenuHeading receives a non-empty title, so isHeadingVisible is false
        // right after construction.
        headingLayout.setVisibility(GONE);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public boolean isHeadingVisible() {
        return headingLayout.getVisibility() == VISIBLE;
    }

    public void setMenuHeading(@Nullable MenuHeading heading) {
        // A null heading, a null title object or an empty string all hide the row; for example, a
        // heading whose title is null gives text null and GONE.
        String title = heading != null && heading.getTitle() != null ? heading.getTitle().getString() : null;
        headingTitle.setText(title);
        headingLayout.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    /**
     * The coordinator of the screen showing the section; the link's action is set by the owner
     * through setOnLinkClickListener.
     */
    public void setCoordinator(BaseCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    public void setViewHeadingLinkVisibility(int visibility) {
        headingLink.setVisibility(visibility);
    }

    public void setTitleContentDescription(@Nullable String contentDescription) {
        headingTitle.setContentDescription(contentDescription);
    }

    public void setLinkContentDescription(@Nullable String contentDescription) {
        headingLink.setContentDescription(contentDescription);
    }

    /**
     * A null listener clears the link's action.
     */
    public void setOnLinkClickListener(@Nullable View.OnClickListener listener) {
        headingLink.setOnClickListener(listener);
    }

    /**
     * Replaces the decoration set by an earlier call, so spacing is never applied twice.
     */
    public void updateDividerItemDecoration(DividerItemDecoration decoration) {
        setItemDecoration(decoration);
    }

    /**
     * Protected so subclasses install their spacing through the same slot; any later call,
     * updateDividerItemDecoration included, replaces what a subclass put there.
     */
    protected void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        if (dividerItemDecoration != null) {
            recyclerView.removeItemDecoration(dividerItemDecoration);
        }
        dividerItemDecoration = decoration;
        recyclerView.addItemDecoration(decoration);
    }
}
