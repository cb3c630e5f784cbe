/*
 * Receives the results of a search together with the request id given to SearchTask.search.
 */
package ru.pelraro.woof.search.lookup;

public interface SearchListener {
    void onResults(int i, SearchResults searchResults);
}
