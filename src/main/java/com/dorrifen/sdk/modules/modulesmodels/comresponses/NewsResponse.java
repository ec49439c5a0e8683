/*
 * Holds the News list under the JSON key news, which its getter reads through getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.News;

import java.util.List;

public class NewsResponse extends BaseResponse<NewsResponse> {

    private List<News> news;

    public List<News> getNews() {
        return getData().news;
    }
}
