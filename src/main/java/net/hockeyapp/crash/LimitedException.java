package net.hockeyapp.crash;

import java.util.Random;

/**
 * LimitedException is subclass of {@link java.lang.Exception} that you should throw when try to catch but don't want to
 * send every exception to hockeyapp. This exception will come in package only with probability 1 / {@code sampleRate}.
 * You should provide cause to exception.
 */
public class LimitedException extends Exception {
    /**
     * Shared by all instances; saveException draws from it to decide whether a sampled exception
     * is reported.
     */
    static Random random = new Random();

    /**
     * Only one in sampleRate is kept: nextInt(10) == 0 gives a 1 in 10 chance. Must be positive,
     * or nextInt throws.
     */
    int sampleRate = 10;

    public LimitedException(Throwable cause) {
        super(cause);
    }
}
