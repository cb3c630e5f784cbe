/*
 * Holds the string keys that ThreadPool uses both to register executors by name and to tag their
 * worker threads.
 */
package ru.pelraro.util.concurrency;

public final class ExecutorNames {

    public static final String DAO = "DAO";
    public static final String NETWORK = "NETWORK";
    public static final String CAMERA = "CAMERA";
    public static final String SHORT_TASK = "SHORT_TASK";
    public static final String WIM = "WIM";

    private ExecutorNames() {
    }
}
