/*
 * Forwards to the node in parentNode, which Node.linkParents sets to the child beneath this group.
 * Lookups try that child before the group's own anchors, view checks accept either, and getView is
 * the child's.
 */
package ru.pelraro.woof.lifecycle;

import android.view.View;

import java.util.Map;

public final class GroupNode extends Node {
	public Node parentNode;

	public GroupNode(GroupNode parent) {
		super(parent);
	}

	@Override
	final Anchor getAnchor(Edge edge) {
		Anchor anchor = parentNode.getAnchor(edge);
		return anchor == null ? super.getAnchor(edge) : anchor;
	}

	@Override
	public final Map.Entry<Edge, Anchor> findEntryFor(Node node) {
		Map.Entry<Edge, Anchor> entry = parentNode.findEntryFor(node);
		return entry == null ? super.findEntryFor(node) : entry;
	}

	@Override
	final boolean containsView(View view) {
		return super.containsView(view) || parentNode.containsView(view);
	}

	@Override
	public final View getView() {
		return parentNode.getView();
	}

	/**
	 * Follows parentNode through nested groups and returns the first node that is not a GroupNode.
	 */
	public final Node getRootNode() {
		GroupNode root = this;
		while (root.parentNode instanceof GroupNode) {
			root = (GroupNode) root.parentNode;
		}
		return root.parentNode;
	}
}
