/*
 * Loads the news list through the core module and publishes it as LiveData for the news screen.
 */
package com.dorrifen.menuwhite.viewmodels.news

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorrifen.sdk.models.News
import com.dorrifen.sdk.modules.MenuCoreModule

/**
 * Fetches the brand's news. When the request fails the list already held by the core module, if
 * any, is shown instead.
 */
class NewsFragmentViewModel(
    application: Application,
    private val coreModule: MenuCoreModule
) : AndroidViewModel(application) {

    private val listOfNews = MutableLiveData<List<News>>()

    fun getListOfNews(): LiveData<List<News>> = listOfNews

    fun getNewsList() {
        // Both callbacks use postValue, so they may run off the main thread. orEmpty means
        // observers always get a list, empty rather than null.
        coreModule.getNews({ response ->
            listOfNews.postValue(response.news.orEmpty())
        }, {
            listOfNews.postValue(coreModule.listOfNews.orEmpty())
        })
    }
}
