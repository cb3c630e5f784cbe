/*
 * Implements the wrapper interface by passing each of its three calls, with its string argument
 * where there is one, to Logger.logMisc as a message and doing nothing else.
 */
package ru.pelraro.woof.statistics.appsee;

import ru.pelraro.woof.util.Logger;

/**
 * {@link AppseeWrapper} that only logs the calls.
 */
class DefaultAppseeWrapper implements AppseeWrapper {

    @Override
    public void start() {
        Logger.logMisc("Appsee start");
    }

    @Override
    public void setUserId(final String userId) {
        Logger.logMisc("Appsee setUserId {}", userId);
    }

    @Override
    public void startScreen(final String screenName) {
        Logger.logMisc("Appsee startScreen {}", screenName);
    }
}
