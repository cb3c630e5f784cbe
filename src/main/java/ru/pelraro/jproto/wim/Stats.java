/*
 * Empty interface returned by WimContext.getStats; it declares no members.
 */
package ru.pelraro.jproto.wim;

public interface Stats {
}
