/*
 * Pairs an image request of type R with a string key and a mutable completed flag, which starts
 * false.
 */
package ru.pelraro.woof.media2;

import ru.pelraro.woof.loader.ImageLoader;

public final class LoadRequest<R extends ImageLoader.ImageRequest> {
    public final String key;
    public final R loader;
    public boolean completed;

    public LoadRequest(R imageRequest, String key) {
        this.loader = imageRequest;
        this.key = key;
    }
}
