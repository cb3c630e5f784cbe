/*
 * Holds one MUTE row; the package-private id is set only inside this package.
 */
package ru.pelraro.woof.dao;

public class Mute {
    long      id;
    public String  contactSn;
}
