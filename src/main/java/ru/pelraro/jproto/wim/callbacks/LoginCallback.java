/*
 * Empty interface; it declares no callback methods.
 */
package ru.pelraro.jproto.wim.callbacks;

public interface LoginCallback {
}
