/*
 * Pairs a resolver with the callback reference its result is delivered through; unregister clears
 * the reference, so reportResult and reportError find null and drop the outcome.
 */
package ru.pelraro.woof.controller.transfer;

import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.event.listener.Subscription;

public final class ImageLoaderTask implements Subscription {
    final UriFileResolver resolver;
    final AtomicReference reference;

    public ImageLoaderTask(UriFileResolver resolver, AtomicReference reference) {
        this.resolver = resolver;
        this.reference = reference;
    }

    @Override
    public void unregister() {
        reference.set(null);
    }
}
