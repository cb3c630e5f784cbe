/*
 * Holds link strings; through Extract("urls"), ResponseParser lifts a nested urls object's members
 * to this level before binding fields.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import ru.pelraro.jproto.wim.parser.Extract;

@Extract("urls")
public class Url {
    private String compose;
    private String inbox;
    private String signup;
    private String settings;
    private String association;
    private String profile;
    private String icon;
    private String icon10;
    private String name;
}
