package ru.pelraro.libverify.api;

/**
 * Stand-in for the phone-verification SDK's error handler interface: gets the failures that the
 * SDK cannot report as a verification result.
 */
public interface a_2 {
    void k(Throwable e);
}
