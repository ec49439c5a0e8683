package com.dorrifen.sdk.models

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.utils.DateUtils
import kotlinx.parcelize.Parcelize
import java.util.Calendar
import java.util.Date

@Parcelize
data class ServingTime (private val id: Int = 0,
                        @SerializedName(value = "type_id") val typeId: Int = 0,
                        @SerializedName(value = "time_from") private val timeFrom: Date? = null,
                        @SerializedName(value = "time_to") private val timeTo: Date? = null,
                        private val date: Date? = null,
                        @SerializedName(value = "date_to") private val dateTo: Date? = null,
                        @SerializedName(value = "delivery_at") private val deliveryAt: Date? = null,
                        private val working: Boolean? = null,
                        val days: List<Int> = emptyList()
) : Parcelable {

    fun getRawTimeFrom(): Date? {
        return timeFrom
    }

    fun getRawTimeTo(): Date? {
        return timeTo?.let {
            val calendar = Calendar.getInstance()
            calendar.time = it
            // Seconds and milliseconds are dropped so the end compares by minute only.
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            // A time-to not after time-from is taken as ending on the next day, so a range like
            // 22:00 to 02:00 gets one day added to its end.
            calendar.add(Calendar.DATE, if (timeFrom == null || it.after(timeFrom)) 0 else 1)
            calendar.time
        }
    }

    fun getTimeFrom(offset: String): Date? {
        return if (timeFrom != null) {
            DateUtils.getDateWithUTC(offset, timeFrom)
        } else null
    }

    fun getTimeTo(offset: String): Date?  {
        return timeTo?.let {
            val timeToDate = DateUtils.getDateWithUTC(offset, it)
            val calendar = Calendar.getInstance()
            calendar.time = timeToDate
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            // Same next-day rule as getRawTimeTo, but both ends are first shifted by the offset so
            // they are compared in the same zone.
            calendar.add(Calendar.DATE, if (getTimeFrom(offset)?.let { from -> timeToDate.after(from) } != false) 0 else 1)
            calendar.time
        }
    }

    fun getDate(offset: String): Date? {
        return date?.let {
            DateUtils.getDateWithUTC(offset, it)
        }
    }

    fun getTimeFromShow(): String {
        return if (timeFrom != null) {
            val text = DateUtils.dateToTimeString(timeFrom)
            (text ?: "")
        } else {""}
    }

    fun getTimeToShow(): String  {
        return if (timeTo != null) {
            val text = DateUtils.dateToTimeString(timeTo)
            (text ?: "")
        } else {""}
    }

    fun isWorking(): Boolean {
        // A missing working flag counts as working.
        return working ?: true
    }

    fun isServedToday(): Boolean {
        return isServedInDate(Calendar.getInstance(), null)
    }

    fun isServedInDate(selectedDate: Calendar, dateInAdvance: Date?, resetTime: Boolean = true): Boolean {
        // Special-date entries are checked against their date range and week-day entries against
        // their list of days.
        var servingTimeServed = this.isSpecialDate

        if (servingTimeServed) {
            servingTimeServed = isSpecialDateServingTimeServedInDate(selectedDate, resetTime)
        } else {
            servingTimeServed = isWeekServingTimeServedInDate(selectedDate, dateInAdvance)
        }
        return servingTimeServed
    }

    /**
     * Returns true if the current serving time has a special date that is from today's date
     */
    fun isSpecialDateToday(): Boolean {
        return isSpecialDateInDate(Calendar.getInstance())
    }

    /**
     * Returns true if the current serving time has a special date that is from the selected date
     *
     * @param selectedDate The date that should be checked; its time of day is reset to midnight before it is compared with the date range.
     * @return boolean value for question
     */
    fun isSpecialDateInDate(selectedDate: Calendar): Boolean {
        var isSpecialDateToday = false
        if (this.isSpecialDate) {
            // This changes the caller's Calendar in place, so callers that reuse it see midnight
            // afterwards.
            selectedDate[Calendar.HOUR_OF_DAY] = 0
            selectedDate[Calendar.MINUTE] = 0
            selectedDate[Calendar.SECOND] = 0
            selectedDate[Calendar.MILLISECOND] = 0
            val time = selectedDate.time

            // Matches when the day equals either end or falls strictly between them, so both ends
            // are inclusive.
            isSpecialDateToday =
                    (!time.before(date) && !time.after(date))
                            || (!time.before(dateTo) && !time.after(dateTo))
                            || (time.after(date) && time.before(dateTo))
        }

        return isSpecialDateToday
    }


    val isSpecialDate: Boolean
        get() = typeId == ServingTimeTypeIdEnum.SPECIAL_DATE.id

    fun isRegularDate(): Boolean {
        return typeId == ServingTimeTypeIdEnum.WEEK_DAY.id
    }

    /**
     * Checks if the selected day is one of the serving days
     *
     * @param selectedDate        Calendar whose day of the week is checked
     * @param selectDateInAdvance if set, its day is checked instead of the selected date
     * @return True if the restaurant serves on that day
     */
    fun isWeekServingTimeServedInDate(selectedDate: Calendar, selectDateInAdvance: Date?): Boolean {

        // When a date in advance is given, it replaces the selected date for the day-of-week
        // check.
        var servedInDateSelection = selectedDate

        if (selectDateInAdvance != null) {
            servedInDateSelection = Calendar.getInstance()
            servedInDateSelection.time = selectDateInAdvance
        }

        // An empty list of days means the entry serves every day.
        if (days.isEmpty()) {
            return true
        }
        var servingTimeServed = false

        val fromDate = timeFrom
        val toDate = timeTo

        // A range whose end is before its start runs past midnight.
        val balancedTimeZones = if (fromDate != null && toDate != null) toDate.before(fromDate) else false
        // A time range ending before it starts runs past midnight, so the following day counts too
        if (balancedTimeZones) {
            for (day in days.indices) {
                // Days are stored zero-based and DAY_OF_WEEK is one-based, hence the +1; the
                // second test is the following day, wrapping from the last day back to the first
                // so an overnight range also covers it.
                if (servedInDateSelection[Calendar.DAY_OF_WEEK] == days[day] + 1 || servedInDateSelection[Calendar.DAY_OF_WEEK] == (days[day] + 1) % 7 + 1) {
                    servingTimeServed = true
                    break
                }
            }
        } else {
            for (day in days.indices) {
                if (servedInDateSelection[Calendar.DAY_OF_WEEK] == days[day] + 1) {
                    servingTimeServed = true
                    break
                }
            }
        }

        return servingTimeServed
    }


    /**
     * Checks if the current date is served in the special date
     */
    fun isSpecialDateServingTimeServedToday(): Boolean {
        return isSpecialDateServingTimeServedInDate(Calendar.getInstance())
    }


    /**
     * Checks if the date selected is served in the special date
     *
     * @param resetTime if the time should be set to 0, this is good for comparing only the date regardless of the time of the day
     * @return true if the selected date is served
     */
    private fun isSpecialDateServingTimeServedInDate(selectedDate: Calendar, resetTime: Boolean = true): Boolean {

        var special = false

        // Resetting changes the caller's Calendar; pass false to keep its time of day.
        if (resetTime) {
            selectedDate[Calendar.HOUR_OF_DAY] = 0
            selectedDate[Calendar.MINUTE] = 0
            selectedDate[Calendar.SECOND] = 0
            selectedDate[Calendar.MILLISECOND] = 0
        }
        val selectedTime = selectedDate.time

        // Both comparisons must hold and the entry must be working; the result depends on what
        // DateUtils.compareDates treats as a match.
        if (DateUtils.compareDates(selectedTime, date) &&
                DateUtils.compareDates(selectedTime, dateTo)
                && this.isWorking()) {
            special = true
        }

        return special
    }

    fun getDatesForCurrentWeek(): List<Date> {
        // Without both ends of the range there is nothing to list, so an empty list is returned.
        return if (date != null && dateTo != null) {
            DateUtils.getDatesInCurrentWeek(date, dateTo)
        } else emptyList()
    }

    /**
     * These ids are the values of typeId in the data; any other id is neither special nor regular.
     */
    enum class ServingTimeTypeIdEnum(var id: Int) {
        SPECIAL_DATE(1), WEEK_DAY(2)
    }
}
