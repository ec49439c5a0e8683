/*
 * Formats, parses and shifts java.util.Date values for display and for the server. Every formatter
 * is built per call in format, with the device zone and locale unless a locale is given, and a
 * null date formats as an empty string. Text dates go through parseDate, which tries several ISO
 * 8601 shapes in turn and gives null when none fits. offsetMillis turns a venue's offset text into
 * milliseconds for the two shift methods, and the day-level helpers work in the device's Calendar.
 */
package com.dorrifen.sdk.utils

import java.text.SimpleDateFormat
import java.time.DateTimeException
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Dates are instants. A venue or brand timezone is given as its UTC offset text ("+01:00");
 * getDateWithTimezone shifts an instant so that it shows the venue's wall-clock time when
 * formatted in the device zone, and getDateWithUTC does the reverse.
 */
object DateUtils {

    private const val TIME_FORMAT = "HH:mm"
    private const val NO_TIME_ADVANCE_FORMAT = "yyyy-MM-dd"
    private const val NO_TIME_FORMAT = "d MMMM yyyy"
    private const val IN_ADVANCE_SHORT_FORMAT = "d MMM"
    private const val IN_ADVANCE_FORMAT = "EEE, d MMM"
    private const val IN_ADVANCE_FULL_DAY_NAME_FORMAT = "EEEE, d MMMM"
    private const val SLASH_FORMAT = "dd/MM/yyyy"
    private const val MINUTES_SECONDS_FORMAT = "mm:ss"
    private const val RICH_MESSAGE_FORMAT = "d MMM yyyy, HH:mm"

    /**
     * [.SSS] makes milliseconds optional, and xx reads an offset with no colon, as in
     * "2024-05-31T12:00:00.250+0200".
     */
    private val OFFSET_WITHOUT_COLON: DateTimeFormatter =
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]xx")

    /**
     * The current instant.
     */
    @JvmStatic
    val currentUTCDate: Date
        get() = Date(System.currentTimeMillis())

    @JvmStatic
    fun getCurrentUTCTimeInMillis(): Date = Date(System.currentTimeMillis())

    /**
     * True when both dates fall on the same calendar day in the device zone; false if either is
     * null.
     */
    @JvmStatic
    fun compareDates(firstDate: Date?, secondDate: Date?): Boolean {
        if (firstDate == null || secondDate == null) {
            return false
        }
        // Calendar.getInstance uses the device zone, so two instants can share a day on one device
        // and not on another.
        val first = Calendar.getInstance().apply { time = firstDate }
        val second = Calendar.getInstance().apply { time = secondDate }
        // Both the year and the day of year must match; the day of year alone would match the same
        // date in different years.
        return first[Calendar.YEAR] == second[Calendar.YEAR] &&
                first[Calendar.DAY_OF_YEAR] == second[Calendar.DAY_OF_YEAR]
    }

    /**
     * The date moved to the wall-clock time of the given offset; a null date stands for now.
     */
    @JvmStatic
    fun getDateWithTimezone(offset: String?, date: Date?): Date {
        val millis = date?.time ?: System.currentTimeMillis()
        // Example: 12:00 UTC with offset "+01:00" (3,600,000) on a device at +02:00 (7,200,000)
        // gives 11:00 UTC, which the device formats as 13:00, the venue's wall time.
        return Date(millis + offsetMillis(offset, millis) - TimeZone.getDefault().getOffset(millis))
    }

    /**
     * Reverse of getDateWithTimezone: a wall-clock time of the given offset back to its instant.
     */
    @JvmStatic
    fun getDateWithUTC(offset: String, date: Date?): Date {
        val millis = date?.time ?: System.currentTimeMillis()
        // Undoes the shift at 353: 11:00 UTC with "+01:00" on a +02:00 device goes back to 12:00
        // UTC. The device offset is read at the shifted instant.
        return Date(millis - offsetMillis(offset, millis) + TimeZone.getDefault().getOffset(millis))
    }

    @JvmStatic
    fun dateToTimeString(date: Date?): String = format(date, TIME_FORMAT)

    /**
     * Date without time as sent to the server, e.g. "2024-05-31".
     */
    @JvmStatic
    fun dateToDateWithNoTimeAdvanceString(date: Date?): String = format(date, NO_TIME_ADVANCE_FORMAT, Locale.US)

    @JvmStatic
    fun dateToDateWithNoTimeString(date: Date?): String = format(date, NO_TIME_FORMAT)

    @JvmStatic
    fun dateToDateInAdvanceShortString(date: Date?): String = format(date, IN_ADVANCE_SHORT_FORMAT)

    @JvmStatic
    fun dateToDateInAdvanceString(date: Date?): String = format(date, IN_ADVANCE_FORMAT)

    @JvmStatic
    fun dateToDateInAdvanceFullDayNameString(date: Date?): String = format(date, IN_ADVANCE_FULL_DAY_NAME_FORMAT)

    @JvmStatic
    fun formatDateWithSlash(date: Date?): String = format(date, SLASH_FORMAT)

    /**
     * A duration held in a Date (millis since the epoch) as minutes and seconds, e.g. "04:05".
     */
    @JvmStatic
    fun dateToMinutesSecondsString(date: Date): String {
        val formatter = SimpleDateFormat(MINUTES_SECONDS_FORMAT, Locale.getDefault())
        // UTC keeps the device offset out of the fields, so 245,000 ms shows "04:05" in every
        // zone. Hours are not part of the pattern, so 3,900,000 ms (65 minutes) shows "05:00".
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(date)
    }

    /**
     * Header text of an order time: the short date when isDate is set, otherwise the date with
     * the day name.
     */
    @JvmStatic
    fun formatStatusOrderingInAdvanceHeader(date: Date, isDate: Boolean): String =
        format(date, if (isDate) IN_ADVANCE_SHORT_FORMAT else IN_ADVANCE_FORMAT)

    /**
     * Text that does not parse gives null, which format turns into "".
     */
    @JvmStatic
    fun getDateTimeForRichMessages(date: String?): String = format(parseDate(date), RICH_MESSAGE_FORMAT)

    @JvmStatic
    fun stringToDate(date: String?): Date? = parseDate(date)

    @JvmStatic
    fun stringToFullDate(date: String?): Date? = parseDate(date)

    /**
     * Parses an ISO 8601 date-time; throws IllegalArgumentException for text that is not one.
     */
    @JvmStatic
    fun getDateForISO8601String(date: String?): Date =
        parseDate(date) ?: throw IllegalArgumentException("Not an ISO 8601 date: $date")

    /**
     * The four-digit year of a card expiry date "MM/yy" (or "MM/yyyy").
     */
    @JvmStatic
    fun getFullYear(cardDate: String): String {
        // "05/27" cuts after the slash to "27"; with no slash, indexOf is -1 and the whole string
        // is kept.
        val year = cardDate.substring(cardDate.indexOf("/") + 1).trim()
        // A two-digit year gets "20" in front, so "27" becomes "2027", and "2027" is kept as it
        // is.
        return if (year.length == 2) "20$year" else year
    }

    /**
     * The first slot moved by the difference between the new preparation time and the venue's
     * pickup time, both in minutes.
     */
    @JvmStatic
    fun getPreparationDate(firstDate: Date, venuePickupTime: Int, preparationTime: Int): Date =
        Date(firstDate.time + TimeUnit.MINUTES.toMillis((preparationTime - venuePickupTime).toLong()))

    /**
     * True when the selected time, to the minute, is earlier than the earliest preparation time.
     */
    @JvmStatic
    fun compareDynamicPreparationTimes(selectedDate: Date?, preparationDate: Date): Boolean {
        if (selectedDate == null) {
            return false
        }
        // Both sides are truncated to whole minutes, so 12:09:59 against 12:10:00 is true, while
        // 12:10:30 against 12:10:00 is false.
        return TimeUnit.MILLISECONDS.toMinutes(selectedDate.time) < TimeUnit.MILLISECONDS.toMinutes(preparationDate.time)
    }

    /**
     * The days of the current week (from the locale's first day) that lie between the two dates,
     * both included.
     */
    @JvmStatic
    fun getDatesInCurrentWeek(dateFrom: Date, dateTo: Date): List<Date> {
        // Both bounds are cut to midnight, so a time of day on dateFrom or dateTo does not drop
        // that day.
        val from = startOfDay(dateFrom)
        val to = startOfDay(dateTo)
        val day = Calendar.getInstance()
        day.time = startOfDay(day.time)
        // Walks back at most six days to the locale's first weekday, Sunday or Monday for example.
        while (day[Calendar.DAY_OF_WEEK] != day.firstDayOfWeek) {
            day.add(Calendar.DATE, -1)
        }
        val dates = ArrayList<Date>()
        // Example: with Monday first, this week's Tuesday as dateFrom and next Monday as dateTo,
        // the result is Tuesday to Sunday of this week, five dates.
        repeat(7) {
            val current = day.time
            if (!current.before(from) && !current.after(to)) {
                dates.add(current)
            }
            day.add(Calendar.DATE, 1)
        }
        return dates
    }

    private fun startOfDay(date: Date): Date {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time
    }

    private fun format(date: Date?, pattern: String, locale: Locale = Locale.getDefault()): String {
        // A new SimpleDateFormat on each call, because that class is not thread-safe and must not
        // be shared between threads.
        return if (date == null) "" else SimpleDateFormat(pattern, locale).format(date)
    }

    /**
     * The offset in milliseconds of an offset text such as "+01:00", "+0100", "-5", "UTC+02:00"
     * or a zone id such as "Europe/Berlin" at the given instant; 0 when it cannot be read.
     */
    private fun offsetMillis(offset: String?, atMillis: Long): Int {
        // Null or blank text means no offset.
        if (offset.isNullOrBlank()) {
            return 0
        }
        var text = offset.trim()
        // "UTC+02:00" and "gmt-5" lose their prefix and become "+02:00" and "-5".
        if (text.startsWith("UTC", ignoreCase = true) || text.startsWith("GMT", ignoreCase = true)) {
            // A bare "UTC" or "GMT" is left empty, so it becomes "Z", an offset of 0.
            text = text.substring(3).ifEmpty { "Z" }
        }
        return try {
            // ZoneOffset is limited to ±18 hours, so the millisecond value (at most 64,800,000)
            // fits in an Int.
            ZoneOffset.of(text).totalSeconds * 1000
        } catch (e: DateTimeException) {
            try {
                // The untrimmed prefix is used here, so region ids such as "Europe/Berlin" work
                // and give their offset, daylight saving included, at atMillis.
                ZoneId.of(offset.trim()).rules.getOffset(Instant.ofEpochMilli(atMillis)).totalSeconds * 1000
            } catch (e: DateTimeException) {
                0
            }
        }
    }

    private fun parseDate(value: String?): Date? {
        if (value.isNullOrBlank()) {
            return null
        }
        val text = value.trim()
        try {
            // Tried first: ISO text with an offset or Z, such as "2024-05-31T12:00:00Z". Each
            // empty catch falls through to the next shape.
            return Date.from(OffsetDateTime.parse(text).toInstant())
        } catch (e: DateTimeParseException) {
        }
        try {
            // Next: an offset without a colon, matched by OFFSET_WITHOUT_COLON.
            return Date.from(OffsetDateTime.parse(text, OFFSET_WITHOUT_COLON).toInstant())
        } catch (e: DateTimeParseException) {
        }
        try {
            // Then a date-time with no offset, where a space may stand for T; it is read in the
            // device zone.
            return Date.from(LocalDateTime.parse(text.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant())
        } catch (e: DateTimeParseException) {
        }
        try {
            // Last: a bare date such as "2024-05-31", taken as the start of that day in the device
            // zone.
            return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant())
        } catch (e: DateTimeParseException) {
        }
        return null
    }
}
