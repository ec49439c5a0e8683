/*
 * Returns the announcements list, as News items, from the data object of the answer.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.dorrifen.sdk.models.News;

import java.util.List;

public class GetAnnouncementResponse extends BaseResponse<GetAnnouncementResponse> {

    private List<News> announcements;

    public List<News> getAnnouncements() {
        return getData().announcements;
    }
}
