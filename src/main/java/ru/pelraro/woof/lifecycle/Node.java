package ru.pelraro.woof.lifecycle;

import android.support.v4.util.ArraySet;
import android.view.View;

import com.google.common.collect.ImmutableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class Node {
	public final Set<View> views = new ArraySet<View>();
	final GroupNode parent;

	/**
	 * Starts empty, so getAnchor returns null and findEntryFor returns null until setAnchors is
	 * called.
	 */
	private ImmutableMap<Edge, Anchor> anchors = ImmutableMap.of();

	public abstract View getView();

	public Node(GroupNode parent) {
		this.parent = parent;
	}

	public final void setAnchors(Map<Edge, Anchor> anchors) {
		this.anchors = ImmutableMap.copyOf(anchors);
	}

	Anchor getAnchor(Edge edge) {
		return anchors.get(edge);
	}

	/**
	 * Returns the first entry, in map order, whose anchor points at this node instance or at the
	 * group holding it (which leads to the child it shows), or null if none does.
	 */
	public Map.Entry<Edge, Anchor> findEntryFor(Node node) {
		Iterator<Map.Entry<Edge, Anchor>> iter = anchors.entrySet().iterator();
		Map.Entry<Edge, Anchor> result = null;
		while (iter.hasNext()) {
			Map.Entry<Edge, Anchor> entry = iter.next();
			if (entry.getValue().node == node || entry.getValue().node == node.parent) {
				result = entry;
				break;
			}
		}
		return result;
	}

	boolean containsView(View view) {
		return views.contains(view);
	}

	/**
	 * Checks this node first, then each parent in turn up to the root.
	 */
	final boolean containsViewInTree(View view) {
		return views.contains(view) || (parent != null && parent.containsViewInTree(view));
	}

	/**
	 * Walks up the parent chain and sets each GroupNode's parentNode to the child it was reached
	 * from, so lookups can be delegated back down this path.
	 */
	public final void linkParents() {
		Node child = this;
		while (child.parent != null) {
			final GroupNode parent = child.parent;
			if (child.parent != parent) {
				throw new IllegalArgumentException("Parent is " + child.parent + ", but should be " + parent);
			}
			parent.parentNode = child;
			child = parent;
		}
	}
}
