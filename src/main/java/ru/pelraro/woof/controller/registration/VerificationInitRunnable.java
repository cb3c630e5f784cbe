/*
 * Creates the verifier, with its state forwarder, on whatever thread runs it; subscribe starts it
 * on a new thread.
 */
package ru.pelraro.woof.controller.registration;

final class VerificationInitRunnable implements Runnable {
    final VerificationManager manager;

    VerificationInitRunnable(VerificationManager page) {
        this.manager = page;
    }

    @Override
    public final void run() {
        VerificationManager.getVerifier(this.manager);
    }
}
