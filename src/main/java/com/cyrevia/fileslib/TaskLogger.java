/*
 * Receives the info and error messages that tasks and runners log.
 */
package com.cyrevia.fileslib;

public interface TaskLogger {
    void info(String message);
    void error(String message, Exception ex);
}
