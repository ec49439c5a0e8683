/*
 * Turns a list of SDK news items into RecyclerView rows of news cards, with an optional heading
 * row in front. Each row is a Data holding a ViewType, plus a News for item rows. getItemViewType
 * exposes the row's int, onCreateViewHolder turns that int back into a view kind, and
 * onBindViewHolder fills the header or hands item rows to handleItemView. The showHeader flag,
 * fixed at construction, also switches cards between full-width with long titles and fixed-width
 * with one-line titles. Tapping a card passes its News to the coordinator's news details route.
 */
package com.dorrifen.menuwhite.adapters.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.dorrifen.BuildConfig;
import com.dorrifen.menuwhite.R;
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler;
import com.dorrifen.menuwhite.coordinators.BaseCoordinator;
import com.dorrifen.menuwhite.fragments.BaseFragment;
import com.dorrifen.menuwhite.utils.Utils;
import com.dorrifen.menuwhite.views.molecules.headingviews.LargeHeadingView;
import com.dorrifen.menuwhite.views.molecules.venueviews.LargeVenueView;
import com.dorrifen.menuwhite.views.molecules.venueviews.VenueView;
import com.dorrifen.sdk.models.News;
import com.dorrifen.sdk.resources.StringResourceManager;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.Holder> {

    /**
     * Rows backing the adapter, in display order; when showHeader is set, index 0 is the header
     * and news rows follow it.
     */
    protected List<Data> data;

    protected Context context;
    private BaseFragment fragment;
    private BaseCoordinator orderCoordinator;

    private boolean showHeader;
    /**
     * Read only while binding and never triggers a refresh, so a change shows on rows bound after
     * it.
     */
    private boolean shouldHideTitle = false;

    public NewsAdapter(Context context, BaseCoordinator orderCoordinator, BaseFragment fragment, boolean showHeader) {
        this.context = context;
        this.orderCoordinator = orderCoordinator;
        this.fragment = fragment;
        this.showHeader = showHeader;

        this.data = new ArrayList<>();

        // The header is added once, before any news, which keeps it at position 0.
        if (showHeader) {
            data.add(new Data(ViewType.HEADER));
        }
    }

    /**
     * Appends one ITEM row per active news and drops inactive ones; earlier rows are kept, so new
     * items land after them. A null or empty list adds nothing but still refreshes the whole list.
     */
    public void setListOfNews(List<News> newsItems) {
        if (!CollectionUtils.isEmpty(newsItems)) {
            for (News news : newsItems) {
                if (news.isActive()) {
                    data.add(new Data(ViewType.ITEM).setNews(news));
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // fromInt gives null for an unknown int, and null, like ITEM, falls through to
        // getItemView.
        ViewType viewTypeData = ViewType.fromInt(viewType);
        return new Holder(viewTypeData == ViewType.HEADER ? getHeader() :
                viewTypeData == ViewType.PROGRESS ? getProgressView() : getItemView());
    }

    protected View getItemView() {
        LargeVenueView itemView = new LargeVenueView(context);

        int imageViewHeight = Utils.getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.margin_24) * 2;
        // With the header the card fills the parent; without it the card is exactly as wide as its
        // image.
        int viewWidth = showHeader ? RecyclerView.LayoutParams.MATCH_PARENT : imageViewHeight;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(viewWidth, RecyclerView.LayoutParams.WRAP_CONTENT));
        itemView.getImageview().setLayoutParams(new LinearLayout.LayoutParams(imageViewHeight, imageViewHeight * 2 / 3));
        int titleMaxLines = showHeader ? 10 : 1;
        itemView.setTitleMaxLines(titleMaxLines);

        // Reads back the params object just set on the image, so the bottom margin applies to it.
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) itemView.getImageview().getLayoutParams());
        params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_9);

        return itemView;
    }

    private View getProgressView() {
        return null;
    }

    private View getHeader() {
        LargeHeadingView itemView = new LargeHeadingView(context, 0);
        // Full-width heading with a bottom margin separating it from the first card.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        ((RecyclerView.LayoutParams) itemView.getLayoutParams()).bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.margin_29);
        return itemView;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Data convertData = data.get(position);

        // PROGRESS rows fall to default and get no binding.
        switch (convertData.viewType) {
            case HEADER:
                LargeHeadingView headerView = (LargeHeadingView) holder.itemView;
                headerView.setTitle(StringResourceManager.get().getString("news"));
                headerView.setTitleContentDescription(AccessibilityHandler.get().getCallback().getNewsTitleLabel());
                headerView.setDividerStyle(3);
                break;

            case ITEM:
                handleItemView(holder, convertData);
                break;

            default:
        }
    }

    /**
     * The cast needs the view from getItemView to be a VenueView. Padding is only set in header
     * mode; other cards keep the padding the view already had.
     */
    protected void handleItemView(Holder holder, Data convertData) {
        VenueView itemView = (VenueView) holder.itemView;

        if (showHeader) {
            itemView.setPadding(
                    context.getResources().getDimensionPixelSize(R.dimen.margin_24),
                    0,
                    context.getResources().getDimensionPixelSize(R.dimen.margin_24),
                    context.getResources().getDimensionPixelSize(R.dimen.margin_29));
        }

        itemView.viewIsActive(convertData.news.isActive() ? VenueView.Style.ACTIVE : VenueView.Style.DISABLED);

        itemView.setTitle(shouldHideTitle ? null : convertData.news.getTitle());
        itemView.setTitleContentDescription(AccessibilityHandler.get().getCallback().getNewsArticleTitleLabel());

        // With the build flag on, the whole cell carries a fixed accessibility label instead of
        // the article title.
        if (BuildConfig.ACCESSIBILITY_LOCATORS_ENABLED) {
            itemView.setContentDescription(AccessibilityHandler.get().getCallback().getNewsArticleCell());
        } else {
            itemView.setContentDescription(convertData.news.getTitle());
        }

        // The news image may be null, and then the URL keeps its initial value.
        String imageUrl = "";
        if (convertData.news.getImage() != null) {
            imageUrl = convertData.news.getImage().getThumbnailMedium();
        }
        itemView.setImageUrl(imageUrl, true);

        // The row is stored on the view and read back inside the listener at click time. This way
        // a recycled view opens the news it is currently bound to.
        itemView.setTag(convertData);
        itemView.setOnClickListener(view -> {
            Data data = (Data) view.getTag();
            orderCoordinator.onGoToNewsDetailsScreen(fragment, data.news, false);
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Adapter positions map one to one onto data indexes.
        return data.get(position).viewType.toInt();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }
    }

    public void setHideNewsTitle(boolean value) {
        shouldHideTitle = value;
    }

    /**
     * Row kinds, each with a fixed int that travels through RecyclerView's view-type channel.
     */
    public enum ViewType {
        HEADER(0),
        ITEM(1),
        PROGRESS(2);

        int type;

        ViewType(int i) {
            this.type = i;
        }

        public int toInt() {
            return type;
        }

        /**
         * Linear search over the constants; any int that no constant carries, such as 5, returns
         * null.
         */
        public static ViewType fromInt(int value) {
            for (ViewType type : ViewType.values()) {
                if (type.type == value) {
                    return type;
                }
            }

            return null;
        }
    }

    /**
     * One adapter row; news stays null for HEADER rows.
     */
    public class Data {
        private News news;
        private ViewType viewType;

        public Data(ViewType viewType) {
            this.viewType = viewType;
        }

        public Data setNews(News venue) {
            this.news = venue;
            return this;
        }

        /**
         * Only viewType is compared, so any two ITEM rows are equal whatever their news.
         */
        @Override
        public boolean equals(Object obj) {
            return obj instanceof Data && ((Data) obj).viewType == this.viewType;
        }
    }
}
