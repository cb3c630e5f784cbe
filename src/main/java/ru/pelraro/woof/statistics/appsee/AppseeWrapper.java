package ru.pelraro.woof.statistics.appsee;

/**
 * Isolates the Appsee calls behind an interface.
 */
interface AppseeWrapper {

    /**
     * Callers pass values straight through; the interface itself checks nothing.
     */
    void start();

    void setUserId(String userId);

    void startScreen(String screenName);
}
