/*
 * Keys of a Node's anchor map, and so of the entries findEntryFor returns.
 */
package ru.pelraro.woof.lifecycle;

public enum Edge {
	LEFT, RIGHT, TOP, BOTTOM, BACK
}
