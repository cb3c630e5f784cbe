/*
 * One search hit with an id, a display name and a type code from ResultType: typeNick is 1 and
 * typeContact is 2.
 */
package ru.pelraro.woof.search.lookup;

public interface SearchResult {
    public static final class ResultType {
        public static final int typeContact = 2;
        public static final int typeNick = 1;
        private static final int[] VALUES = {typeNick, typeContact};

        protected ResultType() {
        }
    }

    long getId();

    int getType();

    String getName();
}
