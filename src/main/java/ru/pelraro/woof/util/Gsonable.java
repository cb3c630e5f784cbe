/*
 * Empty marker interface; implementers provide no methods.
 */
package ru.pelraro.woof.util;

public interface Gsonable {
}
