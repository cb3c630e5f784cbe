/*
 * Checked exception that only wraps the cause of a failed load.
 */
package ru.pelraro.woof.loader;

public class LoadFailedException extends Exception {

    public LoadFailedException(Throwable throwable) {
        super(throwable);
    }

}
