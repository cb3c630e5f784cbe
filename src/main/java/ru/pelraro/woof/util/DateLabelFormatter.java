/*
 * Holds a Calendar, a locale-ordered month-and-day DateFormat and public label strings for a
 * caller to fill in. The short "seconds ago" text is read from resources on first request and
 * cached.
 */
package ru.pelraro.woof.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import life.o.R;

public final class DateLabelFormatter {
    public final Calendar calendar = Calendar.getInstance();

    public final DateFormat dateFormat;

    public final Context appContext;

    public String dateLabel;
    public String timeLabel;
    public String relativeLabel;
    /** Suffixes and label of the chat pages' relative times, loaded on first use (MessageHolder). */
    public String minutesSuffix;
    public String hoursSuffix;
    public String yesterdayLabel;
    private String secondAgoShort;

    public DateLabelFormatter(Context context) {
        final String DATE_FORMAT = "MMM dd";
        this.appContext = context;
        // getBestDateTimePattern turns the "MMM dd" skeleton into the default locale's field order
        // and separators, so the day may come before the month.
        this.dateFormat = new SimpleDateFormat(
                android.text.format.DateFormat.getBestDateTimePattern(
                        Locale.getDefault(), DATE_FORMAT),
                Locale.getDefault());
    }

    public final String getSecondAgoShort() {
        // Looked up once per instance; a later locale change is not reflected in the cached text.
        if (this.secondAgoShort == null) {
            this.secondAgoShort = this.appContext.getString(R.string.second_ago_short);
        }
        return this.secondAgoShort;
    }
}
