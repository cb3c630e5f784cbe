/*
 * Node for one fixed View, which getView returns; anchors and views live in Node.
 */
package ru.pelraro.woof.lifecycle;

import android.view.View;

public final class ViewNode extends Node {
	public final View view;

	public ViewNode(GroupNode parent, View view) {
		super(parent);
		this.view = view;
	}

	@Override
	public final View getView() {
		return view;
	}
}
