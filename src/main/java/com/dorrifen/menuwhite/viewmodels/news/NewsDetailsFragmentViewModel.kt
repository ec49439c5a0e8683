/*
 * Keeps one news article for the details screen and logs the event for closing it. The fragment
 * passes its arguments to getNewsData(Bundle), which resolves the article into newsData.
 * discountsListSize, getAnalyticsCustomAttributes and handleCloseScreen all read that value, so
 * they see no article until one has been resolved.
 */
package com.dorrifen.menuwhite.viewmodels.news

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.coordinators.BaseCoordinator
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.ProfileType
import com.dorrifen.sdk.models.News
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * Holds the article shown on the news details screen. It arrives in the screen's arguments as
 * [BUNDLE_NEWS], or as [BUNDLE_NEWS_ID] of an article in the news list the core module holds.
 */
class NewsDetailsFragmentViewModel(
    application: Application,
    private val coreModule: MenuCoreModule
) : AndroidViewModel(application) {

    private val newsData = MutableLiveData<News>()

    private val applicationContext: Context
        get() = getApplication()

    /**
     * Number of offers linked to the article.
     */
    val discountsListSize: Int
        get() = newsData.value?.discounts?.size ?: 0

    fun getNewsData(): LiveData<News> = newsData

    fun getNewsData(arguments: Bundle?) {
        // A parcelled article wins; otherwise the id is looked up. An id of 0 counts as absent,
        // because getLong returns the 0 default when the key is missing. Example: with only
        // BUNDLE_NEWS_ID 17, the article with id 17 in coreModule.listOfNews is used, or none if
        // that list is null or lacks it.
        val news = arguments?.let { BundleCompat.getParcelable(it, BUNDLE_NEWS, News::class.java) }
            ?: arguments?.getLong(BUNDLE_NEWS_ID, 0L)?.takeIf { it != 0L }?.let { newsId ->
                coreModule.listOfNews?.firstOrNull { it.id == newsId }
            }
        // When nothing is found, the earlier article, if any, stays in place and observers get no
        // update.
        news?.let { newsData.value = it }
    }

    /**
     * Identifies the article in the screen view event.
     */
    fun getAnalyticsCustomAttributes(): Map<String, String> {
        // Without an article no attributes are added, so events still log with only their own
        // attributes.
        val news = newsData.value ?: return emptyMap()
        // LinkedHashMap keeps the id ahead of the title in iteration order.
        val attributes = LinkedHashMap<String, String>()
        attributes[applicationContext.getString(R.string.analytics_event_attribute_news_id)] = news.id.toString()
        // An article without a title contributes only its id.
        news.title?.let { attributes[applicationContext.getString(R.string.analytics_event_attribute_news_title)] = it }
        return attributes
    }

    /**
     * Closing an announcement is logged from the given screen, then its popup is closed; without
     * a coordinator the fragment's activity is finished.
     */
    fun handleCloseScreen(
        fragment: Fragment,
        screenName: Int,
        coordinator: BaseCoordinator?,
        analyticsCallback: AnalyticsCallback?
    ) {
        // screenName is a string resource id. The event is built before the screen closes, so the
        // article's attributes can still be read.
        analyticsCallback?.logEventData(
            EventData.Builder(ProfileType.CLOSE_ANNOUNCEMENT)
                .addCustomAttribute(
                    Attributes.SOURCE_PAGE.value(applicationContext),
                    applicationContext.getString(screenName)
                )
                .addCustomAttributes(getAnalyticsCustomAttributes())
                .build()
        )
        // Without a coordinator, a fragment already detached from its activity closes nothing.
        if (coordinator != null) {
            coordinator.finishActivity()
        } else {
            fragment.activity?.finish()
        }
    }

    companion object {
        const val BUNDLE_NEWS = "bundle_news"
        const val BUNDLE_NEWS_ID = "bundle_news_id"
    }
}
