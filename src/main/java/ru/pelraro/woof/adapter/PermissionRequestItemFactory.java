/*
 * Inflates a layout resource using the parent's context without attaching the view, and casts the
 * root view to clazz, so a layout with the wrong root type fails with ClassCastException when the
 * view is created.
 */
package ru.pelraro.woof.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PermissionRequestItemFactory<V extends View> implements ViewFactory<V> {
	private final Class<V> clazz;
	private final int resource;

	public PermissionRequestItemFactory(Class<V> clazz, int resource) {
		this.clazz = clazz;
		this.resource = resource;
	}

	@Override
	public V createView(ViewGroup parent) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot false lets the parent's layout params apply while leaving it to the caller
		// to add the view.
		return clazz.cast(inflater.inflate(resource, parent, false));
	}
}
