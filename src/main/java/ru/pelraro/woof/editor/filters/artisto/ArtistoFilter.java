/*
 * Holds the style list parsed by Gson from the list reply into icq_styles_all; each Style reports
 * its id as the filter id and its url as the title, and never reports itself empty.
 */
package ru.pelraro.woof.editor.filters.artisto;

import ru.pelraro.woof.editor.filters.Filter;
import ru.pelraro.woof.util.Gsonable;

public class ArtistoFilter implements Gsonable {

    @SuppressWarnings("unused")
    Style[] icq_styles_all;

    public static class Style implements Filter, Gsonable {

        private String id;
        private String url;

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
    }
}
