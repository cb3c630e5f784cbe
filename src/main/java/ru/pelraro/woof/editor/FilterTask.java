/*
 * Declares a cancellable filter job that is given a filter with its callback.
 */
package ru.pelraro.woof.editor;

import ru.pelraro.woof.editor.filters.Filter;
import ru.pelraro.woof.editor.filters.FilterCallback;

public interface FilterTask {
    void cancel();

    void onResult(Filter filter, FilterCallback callback);
}
