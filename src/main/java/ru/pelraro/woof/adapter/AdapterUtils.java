/*
 * Shared parts for AdapterBuilder: a factory wrapper that runs decorators on new views, a no-op
 * binder, a one-item placeholder source, a zero-id provider and a spacer factory. Every caller of
 * emptySource gets the same SingleItemSource instance.
 */
package ru.pelraro.woof.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class AdapterUtils {

	@SafeVarargs
	public static <V extends View> ViewFactory<V> withDecorators(final ViewFactory<V> delegate, final ViewHolderBinder<V>... decorators) {
		return new ViewFactory<V>() {
			@Override
			public final V createView(ViewGroup parent) {
				V view = delegate.createView(parent);
				for (ViewHolderBinder<V> decorator : decorators) {
					decorator.bindView(view);
				}
				return view;
			}
		};
	}

	@SuppressWarnings("unchecked")
	public static <V extends View, Item> ViewBinder<V, Item> noopBinder() {
		return (ViewBinder<V, Item>) NOOP_BINDER;
	}

	@SuppressWarnings("unchecked")
	public static IdentifiedDataSource<Object> emptySource() {
		return EMPTY_SOURCE;
	}

	/**
	 * Every item maps to id 0 and view type 0.
	 */
	public static ItemIdProvider<Object> zeroIds() {
		return ZERO_IDS;
	}

	/**
	 * The pixel height is looked up from the dimension resource each time a view is created.
	 */
	public static ViewFactory<View> spacer(final int dimenRes) {
		return new ViewFactory<View>() {
			@Override
			public View createView(ViewGroup parent) {
				Context context = parent.getContext();
				final int spacerHeight = context.getResources().getDimensionPixelSize(dimenRes);
				return new SpaceView(context, spacerHeight);
			}
		};
	}

	private static final ViewBinder NOOP_BINDER = new ViewBinder() {
		@Override
		public void bind(View h, Object data) {
		}
	};

	private static final IdentifiedDataSource EMPTY_SOURCE = new SingleItemSource<>(new Object());

	private static final ItemIdProvider<Object> ZERO_IDS = new ItemIdProvider<Object>() {
		@Override
		public final int getItemViewType(Object item) {
			return 0;
		}

		@Override
		public final long getItemId(Object item) {
			return 0;
		}
	};

}
