/*
 * Holds no members; its private constructor blocks outside instantiation.
 */
package ru.pelraro.woof.dao;

public class Versions {
   private Versions() {}
}
