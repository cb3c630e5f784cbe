package ru.pelraro.libverify.utils;

/**
 * Stand-in for the phone-verification SDK's logger interface (the maker's own SDK, served by no
 * registry; names as the app implements them): verbose, debug and error lines, some with an
 * exception.
 */
public interface b_2 {
    void av(String tag, String message);

    void c(String tag, String message, Throwable e);

    void e(String tag, String message);

    void d(String tag, String message, Throwable e);

    void d(String tag, String message);

    void e(String tag, String message, Throwable e);
}
