/*
 * Formats millisecond timestamps with a supplied DateFormat, reusing one Date, StringBuffer and
 * FieldPosition per instance so that each call allocates little beyond the result String.
 */
package ru.pelraro.woof.util;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.util.Date;

public final class SharedDateFormatter {
    private final DateFormat dateFormat;
    private final FieldPosition position = new FieldPosition(new Format.Field("MOCK"){});
    private final StringBuffer buffer = new StringBuffer(32);
    private final Date date = new Date();

    public SharedDateFormatter(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public final String format(long value) {
        date.setTime(value);
        try {
            //noinspection ConstantConditions
            return dateFormat.format(date, buffer, position).toString();
        } finally {
            // Emptied in finally, so the next call starts with an empty buffer even after a
            // failure.
            buffer.setLength(0);
        }
    }
}
