/*
 * Event carrying the lists blocks, allows, ignores and nosnaps plus a mode. When absent, every
 * list defaults to empty and the mode to permitAll.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.PermitDenyMode;

public class PermitDenyEvent extends Event {
    private List<String> blocks = Collections.emptyList();
    private List<String> allows = Collections.emptyList();
    private List<String> ignores = Collections.emptyList();
    private List<String> nosnaps = Collections.emptyList();
    /**
     * @see PermitDenyMode
     */
    private PermitDenyMode pdMode = PermitDenyMode.permitAll;
}
