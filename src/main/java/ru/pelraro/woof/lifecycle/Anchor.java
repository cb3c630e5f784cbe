/*
 * Immutable value tying a Node to an index and marked by either a flag or an Edge. No public
 * constructor sets both.
 */
package ru.pelraro.woof.lifecycle;

public final class Anchor {
	final Node node;
	final int index;
	final boolean flag;
	final Edge edge;

	public Anchor(Node node, int index) {
		this(node, index, false, null);
	}

	/**
	 * The byte's value is never read; picking this overload is what sets flag to true.
	 */
	public Anchor(Node node, int index, byte flag) {
		this(node, index, true, null);
	}

	public Anchor(Node node, int index, Edge edge) {
		this(node, index, false, edge);
	}

	private Anchor(Node node, int index, boolean flag, Edge edge) {
		this.node = node;
		this.index = index;
		this.flag = flag;
		this.edge = edge;
	}
}
