/*
 * Plain holder for a name, a friendly name and two integer flags, online and associated.
 */
package ru.pelraro.jproto.wim.dto.response.events;

@SuppressWarnings({"FieldMayBeFinal", "FieldCanBeLocal", "UnusedDeclaration"})
public class Config {
    private String name;
    private String friendlyName;
    private int online;
    private int associated;
}
