/*
 * LoadFailedException subtype wrapping a cause, so callers can catch it apart from other load
 * failures.
 */
package ru.pelraro.woof.loader;

public class NetworkLoadException extends LoadFailedException {

    public NetworkLoadException(Throwable throwable) {
        super(throwable);
    }

}
