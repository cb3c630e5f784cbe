/*
 * Picks one of two shared formatters from the device's 24-hour setting: "HH:mm" in the default
 * locale or "h:mm a" in English, so 14:05 shows as "14:05" or "2:05 PM". The default locale is
 * read once, when the class loads.
 */
package ru.pelraro.woof.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class TimeFormats {
    private static final DateFormat TWELVE_HOUR_PATTERN = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
    private static final DateFormat TWENTY_FOUR_HOUR_PATTERN = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SharedDateFormatter twentyFourHourFormatter = new SharedDateFormatter(TWENTY_FOUR_HOUR_PATTERN);
    private static final SharedDateFormatter twelveHourFormatter = new SharedDateFormatter(TWELVE_HOUR_PATTERN);

    public static SharedDateFormatter formatterFor(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context) ? twentyFourHourFormatter : twelveHourFormatter;
    }
}
