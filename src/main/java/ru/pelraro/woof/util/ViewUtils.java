/*
 * Static helpers for Android views and device queries, text and number formatting, and file and
 * stream I/O. Per-thread buffers let readAll and copyStream run on several threads without
 * allocating on each call. A single weak reference to the last toast makes each new toast cancel
 * the previous one while it is still alive.
 */
package ru.pelraro.woof.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import ru.pelraro.jproto.http.UrlEncoder;
import ru.pelraro.ui.thread.ReleaseUtils;

public final class ViewUtils {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; the US locale
     * keeps the digits ASCII.
     */
    private static final ThreadLocal<DateFormat> timestampFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected final DateFormat initialValue() {
            return new SimpleDateFormat("MM_dd_yyyy_HH_mm_ss.SSS", Locale.US);
        }
    };
    /**
     * One 2048-char buffer per thread, reused by readAll.
     */
    private static final ThreadLocal<char[]> charBuffer = new ThreadLocal<char[]>() {
        @Override
        protected final char[] initialValue() {
            return new char[2048];
        }
    };
    /**
     * One 8192-byte buffer per thread, reused by copyStream.
     */
    private static final ThreadLocal<byte[]> byteBuffer = new ThreadLocal<byte[]>() {
        @Override
        protected final byte[] initialValue() {
            return new byte[8192];
        }
    };
    /**
     * Matches only ASCII letters, and also the empty string.
     */
    private static Pattern alphaPattern = Pattern.compile("^[a-zA-Z]*$");
    /**
     * Weak, so holding the last toast does not keep it or its Context in memory.
     */
    private static WeakReference<Toast> lastToast;

    public static String formatDuration(long durationMs) {
        // Example: 3,725,000 ms gives hh 1, mm 2, ss 5, formatted as "1:02:05"; 65,000 ms gives
        // "01:05". Hours are shown only when nonzero and are never padded.
        long ss = (durationMs / 1000L) % 60;
        long mm = (durationMs / 1000L / 60L) % 60;
        long hh = (durationMs / 1000L / 60L / 60L);
        return new StringBuilder()
                .append(hh > 0 ? String.valueOf(hh) + ":" : "")
                .append(mm > 9 ? "" : "0")
                .append(mm)
                .append(":")
                .append(ss > 9 ? "" : "0")
                .append(ss)
                .toString();
    }

    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            // A null argument is ignored and an IOException from close is swallowed; other
            // exceptions still propagate.
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    public static boolean isLowRamDevice(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isLowRamDevice;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isLowRamDevice = activityManager.isLowRamDevice();

        } else {
            // Small heap with no larger large-heap class counts as low RAM
            int memoryClass = activityManager.getMemoryClass();
            int largeMemoryClass = activityManager.getLargeMemoryClass();
            // Example: memory class 64 with large class 64 counts as low RAM; 64 with 128 does
            // not.
            isLowRamDevice = memoryClass <= 64 && memoryClass >= largeMemoryClass;
        }

        return isLowRamDevice;
    }

    public static long millisToSeconds(long millis) {
        // Integer division truncates, so 1999 ms gives 1.
        return millis / 1000L;
    }

    public static long secondsToMillis(long seconds) {
        return seconds * 1000L;
    }

    /**
     * Milliseconds of an ISO-8601 UTC time such as "2026-12-14T10:00:00Z" (the snap file info's
     * created/expires); 0 when the text is absent or not in that form.
     */
    public static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0L;
        }
        // A new format is made on each call because SimpleDateFormat is not safe to share. The
        // trailing Z is a literal, not an offset, so the zone is set to UTC; a fraction such as
        // ".123Z" fails to parse and gives 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(time).getTime();
        } catch (java.text.ParseException e) {
            return 0L;
        }
    }

    private static final char[] hexDigits = "0123456789abcdef".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns negative bytes into 0..255, so -1 becomes "ff" and 0xAB
            // becomes "ab", high nibble first; an empty array gives "".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexDigits[v >>> 4];
            hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Truncates expr to fit to 64 UTF-8 bytes
     *
     * @param expr String to truncate
     * @return Truncated string, or original string if it didn't exceed the length limit
     */
    public static String truncateToUtf8Limit(String expr) {
        int utf8len = 0;
        int maxLen = 64;
        for (int i = 0; i < expr.length(); ) {
            int codePoint = expr.codePointAt(i);
            // UTF-8 byte length of this code point: 1 below 0x80, 2 below 0x800, 3 below 0x10000,
            // else 4.
            utf8len += codePoint < 0x80 ? 1 : codePoint < 0x800 ? 2 : codePoint < 0x10000 ? 3 : 4;
            if (utf8len > maxLen) {
                // Cuts before the code point that crosses the limit, so a surrogate pair is never
                // split. Example: 63 ASCII characters followed by "é" reach 65 bytes and only the
                // 63 are kept.
                expr = expr.substring(0, i);
                break;
            }
            i += Character.charCount(codePoint);
        }

        return expr;
    }

    public static String toPlainText(String text) {
        return UrlEncoder.encode2(text, false);
    }

    public static void showToast(Context context, int textResourceId) {
        // The old toast is cancelled only if it has not yet been collected.
        if (lastToast != null) {
            Toast lastToast = ViewUtils.lastToast.get();
            if (lastToast != null) {
                lastToast.cancel();
            }
        }
        Toast toast = Toast.makeText(context, textResourceId, Toast.LENGTH_SHORT);
        lastToast = new WeakReference<>(toast);
        toast.show();
    }

    public static String getCountryCode() {
        String country = Locale.getDefault().getCountry().trim();

        // A trimmed code with anything but ASCII letters becomes ""; an empty code stays "".
        if (!alphaPattern.matcher(country).matches()) {
            country = "";
        }

        return country;
    }

    public static void showKeyboardDelayed(final View view) {
        if (view != null) {
            // Shows the keyboard after 10 ms; a null view does nothing.
            ReleaseUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.showSoftKeyboard(view);
                }
            }, 10);
        }
    }

    public static void showSoftKeyboard(View view) {
        if (view != null) {
            Context context = view.getContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(View view) {
        if (view != null) {
            Context context = view.getContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Установить текст на текстовое поле, при условии,
     * что текст был изменен
     *
     * @param textView     - текстовое поле
     * @param textToSet    - текст, который требуется установить
     */
    public static void setTextIfChanged(TextView textView, String textToSet) {
        CharSequence currentText = textView.getText();
        // TextUtils.equals compares content and accepts null. Skipping setText on an equal value
        // avoids notifying text watchers for nothing.
        boolean isTheSameText = TextUtils.equals(currentText, textToSet);
        if (!isTheSameText) {
            textView.setText(textToSet);
        }
    }

    /**
     * Examples: 999 gives "999", 1500 "1.5K", 1999 "1.9K" (the decimal is truncated), 12,000
     * "12K", 250,000 "250K", 2,340,000 "2.3M", 150,000,000 "150M". Negative counts fall into the
     * first branch and print as they are.
     */
    public static String formatCount(int count) {
        return count < 1000
                ? String.valueOf(count)
                : count < 100000
                ? (count / 1000) + (count / 100 % 10 == 0 ? "" : "." + (count / 100 % 10)) + "K"
                : count < 1000000
                ? (count / 1000) + "K"
                : count < 100000000
                ? (count / 1000000) + (count / 100000 % 10 == 0 ? "" : "." + (count / 100000 % 10)) + "M"
                : (count / 1000000) + "M";
    }

    public static boolean isRtlLayout(Context context) {
        Resources resources = context.getResources();
        // From Nougat the configuration holds a locale list, and its first entry is the preferred
        // one.
        Locale locale = DeviceUtils.isAtLeastNougat()
                ? resources.getConfiguration().getLocales().get(0)
                : resources.getConfiguration().locale;
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Used for case mapping so that the result does not depend on the device's default locale.
     */
    public static final Locale usLocale = Locale.US;

    /**
     * Keeps the view clear of a status bar drawn over the content: with add its top padding is the
     * status bar height, without it 0. Setting, not adding, so repeated calls change nothing.
     */
    public static void adjustForStatusBar(View view, boolean add) {
        // If the framework has no status_bar_height dimension, the top padding becomes 0.
        int top = add ? ResourceUtils.getDimenPixelSize(view.getContext(), "status_bar_height") : 0;
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden view takes no layout space; a null view is
            // ignored.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The screen size in pixels, as "<width>x<height>", for servers that pick image sizes. */
    public static String getImageSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getDensityBucket(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;

        // Buckets by the framework constants 160, 213, 320, 400 and 560 dpi; e.g. 240 gives
        // "hdpi", 213 "hdpi" and 480 "xxhdpi".
        if (density < DisplayMetrics.DENSITY_MEDIUM) {
            return "ldpi";
        } else if (density < DisplayMetrics.DENSITY_TV) {
            return "mdpi";
        } else if (density < DisplayMetrics.DENSITY_XHIGH) {
            return "hdpi";
        } else if (density < DisplayMetrics.DENSITY_400) {
            return "xhdpi";
        } else if (density < DisplayMetrics.DENSITY_560) {
            return "xxhdpi";
        } else {
            return "xxxhdpi";
        }
    }

    private static String readAll(Reader rd) throws IOException {
        // Appends only the cnt characters read in each pass, reusing the thread's buffer until
        // read returns -1.
        char[] buffer = charBuffer.get();
        StringBuilder sb = new StringBuilder();
        int cnt;
        while ((cnt = rd.read(buffer)) != -1) {
            sb.append(buffer, 0, cnt);
        }
        return sb.toString();
    }

    public static String readFile(final File file) throws IOException {
        // FileReader decodes with the platform default charset.
        final FileReader reader = new FileReader(file);
        try {
            return readAll(reader);
        } finally {
            closeQuietly(reader);
        }
    }

    public static void writeFile(final File file, final String text) throws IOException {
        final FileWriter writer = new FileWriter(file);
        try {
            writer.write(text);
            // Closing inside try lets flush and close errors reach the caller; the later
            // closeQuietly on the closed writer has no effect.
            writer.close();
        } finally {
            closeQuietly(writer);
        }
    }

    public static String getSimCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Gives null when there is no telephony service, the SIM is not ready or its ISO code is
        // empty; otherwise e.g. "ru" becomes "RU".
        if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String iso = telephonyManager.getSimCountryIso();
            if (!TextUtils.isEmpty(iso)) {
                return iso.toUpperCase(usLocale);
            }
        }
        return null;
    }

    public static boolean requestFocusSafe(View view) {
        if (view != null) {
            try {
                // A NullPointerException thrown by requestFocus is caught and reported as false.
                return view.requestFocus();
            } catch (NullPointerException ignored) {
            }
        }
        return false;
    }

    public final static String readStreamToString(InputStream in, int expectedSize) throws IOException {
        try {
            // A non-positive expected size falls back to a 32-byte starting capacity, which grows
            // as needed; the bytes are decoded as UTF-8.
            ByteArrayOutputStream out = new ByteArrayOutputStream(expectedSize <= 0 ? 32 : expectedSize);
            copyStream(in, out);
            return out.toString("UTF-8");
        } finally {
            // The input is closed even when copying or decoding fails.
            in.close();
        }
    }

    public final static void copyStream(InputStream in, OutputStream out) throws IOException {
        int read;
        // Reads through the thread's 8192-byte buffer and writes only the bytes actually read.
        byte[] b = byteBuffer.get();
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
        // Flushes the output but closes neither stream; the caller keeps that duty.
        out.flush();
    }

    /**
     * Null or empty input gives "". For example, a<b & "c" -> a&lt;b &amp; &quot;c&quot;.
     */
    public static String escapeXml(CharSequence s) {
        String text;
        if (TextUtils.isEmpty(s)) {
            text = "";
        } else {
            StringBuilder sb = new StringBuilder(s.length());
            for (int i = 0, N = s.length(); i < N; i++) {
                char c = s.charAt(i);
                // Each of the five XML special characters is replaced by its entity, and all other
                // characters are copied unchanged.
                switch (c) {
                    case '<':
                        sb.append("&lt;"); //$NON-NLS-1$
                        break;
                    case '>':
                        sb.append("&gt;"); //$NON-NLS-1$
                        break;
                    case '&':
                        sb.append("&amp;"); //$NON-NLS-1$
                        break;
                    case '\'':
                        sb.append("&apos;"); //$NON-NLS-1$
                        break;
                    case '"':
                        sb.append("&quot;"); //$NON-NLS-1$
                        break;
                    default:
                        sb.append(c);
                }
            }
            text = sb.toString();
        }
        return text;
    }

}
