/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package ru.pelraro.jproto.robusto.methods;

public class AddSnapIgnoreParams {

}
