/*
 * Declares nothing; implementing it only adds the type.
 */
package ru.pelraro.woof.lifecycle;

public interface Marker {
}
