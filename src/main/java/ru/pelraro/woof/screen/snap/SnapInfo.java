package ru.pelraro.woof.screen.snap;

/**
 * A snap as an abuse report names it: its author's login and its server id.
 */
public interface SnapInfo {
    String getSn();

    Long getSnapId();
}
