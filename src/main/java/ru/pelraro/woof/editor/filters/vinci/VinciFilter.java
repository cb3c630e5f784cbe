package ru.pelraro.woof.editor.filters.vinci;

import ru.pelraro.woof.editor.filters.Filter;
import ru.pelraro.woof.util.Gsonable;

/**
 * Gson target for the photo filter list response: {"filters": [{"id": ..., "url": ...}]}. As with
 * the video styles, the title is the preview image url that the filter pickers load.
 */
public class VinciFilter implements Filter, Gsonable {

    String id;
    String url;

    @Override
    public final String getId() {
        return id;
    }

    @Override
    public final String getTitle() {
        return url;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    static final class FilterListResponse implements Gsonable {
        VinciFilter[] filters;
    }
}
