/*
 * Looks up the FilterTask for a filter title given as a string.
 */
package ru.pelraro.woof.editor.filters;

import ru.pelraro.woof.editor.FilterTask;

public interface FilterLoader {

    FilterTask getEditor(final String filterTitle);

}
