package com.dorrifen.sdk.utils

import com.google.android.gms.common.util.CollectionUtils
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.models.PickupTime
import com.dorrifen.sdk.models.ServingTime
import com.dorrifen.sdk.modules.MenuCoreModule
import java.util.Calendar
import java.util.Date

object ServingTimeUtil {
    /**
     * Check if pickup time/delivery time [PickupTime] is in ordering [ServingTime]s
     *
     * @param servingTimes a list of serving times
     * @return True if is in serving times, false otherwise.
     */
    fun isSelectedDateInServingTimes(servingTimes: List<ServingTime>): Boolean {
        // An empty list puts no limit on ordering, so every time counts as served.
        if (servingTimes.isEmpty()) {
            return true
        }
        val selectedTimeUTC = selectedDateUTC
        for (servingTime in servingTimes) {
            // A serving time is accepted only if it covers the selected date and also the time of
            // day; the first one that does ends the search.
            if (servingTime.isServedInDate(
                    selectedTimeUTC,
                    MenuCoreModule.get().orderingAdvanceDate
                ) &&
                isSelectedTimeInServingTime(servingTime, selectedTimeUTC)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Check if preparation time [PickupTime] is serving time [ServingTime]s
     *
     * @param date Preparation time.
     * @param servingTimes a list of serving times
     */
    fun isPreparationDateInServingTimes(
        date: Date,
        servingTimes: List<ServingTime>
    ): Boolean {
        // As with the selected date, an empty list accepts any preparation time.
        if (servingTimes.isEmpty()) {
            return true
        }
        val selectedTimeUTC = Calendar.getInstance()
        selectedTimeUTC.time = date
        for (servingTime in servingTimes) {
            if (servingTime.isServedInDate(
                    selectedTimeUTC,
                    MenuCoreModule.get().orderingAdvanceDate,
                    false
                ) &&
                isSelectedTimeInServingTime(servingTime, selectedTimeUTC)
            ) {
                return true
            }
        }
        return false
    }

    fun servingTimesFromToAsString(servingTimes: List<ServingTime>): String {
        val selectedDateUTC = selectedDateUTC
        val servingTimesForDate = specialDateServingTimesForDate(servingTimes, selectedDateUTC)
        return createServingTimeString(
            if (servingTimesForDate.isEmpty()) servingTimes else servingTimesForDate,
            selectedDateUTC
        )
    }

    fun isInServingTimes(servingTimes: List<ServingTime>): Boolean {
        // Also true when the list is empty, or when nothing is left after dropping special dates
        // that don't apply to the selected day.
        return isSelectedDateInServingTimes(servingTimesToCheck(servingTimes)) ||
                servingTimes.isEmpty() || servingTimesToCheck(servingTimes).isEmpty()
    }

    /**
     * Special date serving times for the selected date decide alone; otherwise any
     * week serving time served on the selected date is enough.
     * @param servingTimes serving times to check.
     * @return true if subcategory is served.
     */
    fun isSubcategoryServed(servingTimes: List<ServingTime>): Boolean {
        if (servingTimes.isEmpty()) {
            return true
        }
        val selectedDateUTC = selectedDateUTC
        val specialDateServingTimes =
            specialDateServingTimesForDate(servingTimes, selectedDateUTC)
        if (specialDateServingTimes.isNotEmpty()) {
            // A working flag of false on any matching special date closes the subcategory for that
            // day, whatever the week times say.
            return specialDateServingTimes.all { it.isWorking() }
        }
        return servingTimes.any { servingTime ->
            servingTime.isWeekServingTimeServedInDate(
                selectedDateUTC,
                MenuCoreModule.get().orderingAdvanceDate
            )
        }
    }

    private fun servingTimesToCheck(servingTimes: List<ServingTime>): List<ServingTime> {
        val selectedDateUTC = selectedDateUTC
        val servingTimesForDate = specialDateServingTimesForDate(servingTimes, selectedDateUTC)
        // Special dates that match the selected day take priority; otherwise special dates for
        // other days are dropped and only regular times are kept.
        return if (servingTimesForDate.isEmpty()) notSpecialDateServingTimes(
            servingTimes
        ) else servingTimesForDate
    }

    private fun notSpecialDateServingTimes(servingTimes: List<ServingTime>): List<ServingTime> {
        val newServingTimes: MutableList<ServingTime> = ArrayList()
        for (servingTime in servingTimes) {
            if (!servingTime.isSpecialDate) {
                newServingTimes.add(servingTime)
            }
        }
        return newServingTimes
    }

    private fun specialDateServingTimesForDate(
        servingTimes: List<ServingTime>,
        selectedDate: Calendar
    ): List<ServingTime> {
        val servingTimesForDate: MutableList<ServingTime> = ArrayList()
        for (servingTime in servingTimes) {
            if (servingTime.isSpecialDateInDate(selectedDate)) {
                servingTimesForDate.add(servingTime)
            }
        }
        return servingTimesForDate
    }

    private fun createServingTimeString(
        specialServingTimes: List<ServingTime>,
        selectedDate: Calendar
    ): String {
        val valuesForServingTimes: MutableList<String> = ArrayList()
        for (servingTime in specialServingTimes) {
            // Entries without display times, or not served on the selected date, are left out, so
            // the result can be an empty string.
            if (servingTime.getTimeFromShow().isNotEmpty() &&
                servingTime.getTimeToShow().isNotEmpty() &&
                servingTime.isServedInDate(
                    selectedDate,
                    MenuCoreModule.get().orderingAdvanceDate
                )
            ) {
                valuesForServingTimes.add(servingTime.getTimeFromShow() + " - " + servingTime.getTimeToShow())
            }
        }
        return valuesForServingTimes.joinToString(" \u00b7 ")
    }

    private fun isSelectedTimeInServingTime(servingTime: ServingTime, selectedTimeUTC: Calendar): Boolean {
        val offset = MenuCoreModule.get().currentVenue?.timezone?.offset
        // Without a venue timezone or serving hours the selected time is not restricted
        if (offset == null || servingTime.getTimeFrom(offset) == null || servingTime.getTimeTo(offset) == null
        ) {
            return true
        }
        // With listed days, a match on any one of them is enough; with none, the window is placed
        // on the selected date's own weekday.
        if (!CollectionUtils.isEmpty(servingTime.days)) {
            return servingTime.days.any {
                isInServingTime(offset, servingTime,
                    it, selectedTimeUTC)
            }
        } else {
            return isInServingTime(
                offset, servingTime,
                selectedTimeUTC[Calendar.DAY_OF_WEEK] - 1, selectedTimeUTC)
        }
    }

    private fun isInServingTime(
        offsetTimeZone: String,
        servingTime: ServingTime,
        currentOrFutureDay: Int,
        selectedTimeUTC: Calendar
    ): Boolean {
        val dateFrom = Calendar.getInstance()
        dateFrom.time = DateUtils.getDateWithUTC(offsetTimeZone, servingTime.getRawTimeFrom())
        val dateTo = Calendar.getInstance()
        dateTo.time = DateUtils.getDateWithUTC(offsetTimeZone, servingTime.getRawTimeTo())
        // Move the serving window onto the given weekday, then forward into the selected week
        val servingTimeTransitionDay = currentOrFutureDay - dateFrom[Calendar.DAY_OF_WEEK]
        // The +1 makes up for DAY_OF_WEEK running 1 to 7 while the day argument is 0-based.
        // Example: day 3 and a window stored on a Monday (2) gives 3 - 2 + 1 = 2 days forward, to
        // Wednesday.
        dateFrom.add(Calendar.DAY_OF_WEEK, servingTimeTransitionDay + 1)
        dateTo.add(Calendar.DAY_OF_WEEK, servingTimeTransitionDay + 1)
        // The window moves on by the whole weeks between its start and the selected day; the
        // count runs across year ends, so a window in late December is carried into a January
        // selection.
        val weeks = daysBetween(dateFrom, selectedTimeUTC) / 7
        if (weeks > 0) {
            dateFrom.add(Calendar.WEEK_OF_YEAR, weeks)
            dateTo.add(Calendar.WEEK_OF_YEAR, weeks)
        }
        // The window includes both ends: a selected time equal to dateFrom or dateTo counts as
        // served.
        var isInServingTime = selectedTimeUTC.after(dateFrom)
        isInServingTime = isInServingTime || selectedTimeUTC == dateFrom
        isInServingTime = isInServingTime and (selectedTimeUTC.before(dateTo) || selectedTimeUTC == dateTo)
        return isInServingTime
    }

    private fun daysBetween(from: Calendar, to: Calendar): Int {
        val cursor = from.clone() as Calendar
        var days = to[Calendar.DAY_OF_YEAR] - cursor[Calendar.DAY_OF_YEAR]
        while (cursor[Calendar.YEAR] < to[Calendar.YEAR]) {
            days += cursor.getActualMaximum(Calendar.DAY_OF_YEAR)
            cursor.add(Calendar.YEAR, 1)
        }
        while (cursor[Calendar.YEAR] > to[Calendar.YEAR]) {
            cursor.add(Calendar.YEAR, -1)
            days -= cursor.getActualMaximum(Calendar.DAY_OF_YEAR)
        }
        return days
    }

    /**
     * Get selected pickup or delivery date (moved by the venue pickup time for foodspot orders)
     * or the current UTC date in case of no selection, needed when venue is not selected yet
     * but serving times need to be verified(e.g menus screen)
     *
     * @return selected pickup or delivery date or current UTC date
     */
    private val selectedDateUTC: Calendar
        get() {
            val menuCore = MenuCoreModule.get()
            val orderType = menuCore.currentOrderType
            val pickupTime = when (orderType?.type) {
                // Dine-in never uses a selected time, so it always falls back to the current UTC
                // date.
                OrderType.Type.DINEIN -> null
                OrderType.Type.DELIVERY -> {
                    menuCore.selectedDeliveryTime
                }
                else -> {
                    menuCore.pickupTimeSelected
                }
            }

            var date = pickupTime?.date
            if (date != null && orderType?.type == OrderType.Type.FOODSPOT && menuCore.currentVenue != null) {
                val cal = Calendar.getInstance()
                cal.time = date
                // Foodspot orders are checked against the selected time moved forward by the venue
                // pickupTime in minutes.
                cal.add(Calendar.MINUTE, menuCore.currentVenue!!.pickupTime)
                date = cal.time
            }
            val selectedDateUTC = Calendar.getInstance()
            // selected pickupTime and date might be null if venue is not selected yet, current UTC date will
            // be used instead. e.g serving times needs to be verified in menus before order type and
            // venue selection
            selectedDateUTC.time = date ?: DateUtils.currentUTCDate
            return selectedDateUTC
        }
}
