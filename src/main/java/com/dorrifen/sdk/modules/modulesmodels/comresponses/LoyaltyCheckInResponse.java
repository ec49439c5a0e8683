/*
 * Holds the check_in object, whose only value is the points earned; getCheckIn reads it through
 * getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;

public class LoyaltyCheckInResponse extends BaseResponse<LoyaltyCheckInResponse> {

    @SerializedName("check_in")
    private CheckIn checkIn;

    public CheckIn getCheckIn() {
        return getData().checkIn;
    }

    public static class CheckIn {

        /**
         * A missing points_earned key leaves this at 0.
         */
        @SerializedName("points_earned")
        private int pointsEarned;

        public int getPointsEarned() {
            return pointsEarned;
        }
    }
}
