/*
 * Describes a filter by its title and id, plus a flag marking the empty placeholder.
 */
package ru.pelraro.woof.editor.filters;

public interface Filter {

    String getTitle();

    public String getId();

    boolean isEmpty();

}
