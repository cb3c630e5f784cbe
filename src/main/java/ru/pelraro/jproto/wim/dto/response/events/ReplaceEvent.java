/*
 * Event carrying an old and a new value. The new value is held in _new, annotated
 * FormField("new"), because new is a Java keyword.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import ru.pelraro.jproto.http.FormField;

public class ReplaceEvent extends Event {
    private String old;
    @FormField("new")
    private String _new;
}
