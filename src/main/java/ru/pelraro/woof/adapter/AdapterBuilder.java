/*
 * Collects the sections of a list and hands them to an ItemAdapter in the order they were
 * attached. Each section is set up through an ItemBuilder, which holds view factories keyed by
 * view type, a binder, an identified data source and an optional decoration. attach() checks that
 * section and copies it into a BuiltItem, which is appended to entries. The spacer and caption
 * helpers are preset sections: each has one type-0 factory, a no-op binder and the shared one-item
 * source, and is gated by a Condition when one is given.
 */
package ru.pelraro.woof.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import life.o.R;

public final class AdapterBuilder {

	/**
	 * A single-attribute array for obtainStyledAttributes, so index 0 of the returned TypedArray
	 * holds the gravity value.
	 */
	private static final int[] gravityAttrs = {android.R.attr.gravity};

	/**
	 * Sections in attach order, which is the order passed to ItemAdapter.
	 */
	private final List<BuiltItem<?, ?>> entries = new ArrayList<>();

	public final <V extends View, T> ItemBuilder<V, T> builder() {
		return new ItemBuilder<>(this);
	}

	/**
	 * Adds one spacer row whose height comes from the dimension resource. With a null condition
	 * the row is always present; otherwise it shows only while the condition is visible.
	 */
	public final AdapterBuilder addSpacer(final int size, Condition condition) {
		return builder()
				.addFactory(0, AdapterUtils.spacer(size))
				.setBinder(AdapterUtils.noopBinder())
				.setSource(condition == null ? AdapterUtils.emptySource() : AdapterFactory.wrapWithCondition(AdapterUtils.emptySource(), condition))
				.attach();
	}

	/**
	 * Uses the SharingCaption style and puts the same padding dimension on all four sides.
	 */
	public final AdapterBuilder addCaption(final int textRes, Condition condition) {
		return addTextCaption(textRes, R.style.SharingCaption, new int[]{R.dimen.default_text_padding, R.dimen.default_text_padding, R.dimen.default_text_padding, R.dimen.default_text_padding}, condition);
	}

	/**
	 * padding holds four dimension resource ids in left, top, right, bottom order, and a 0 entry
	 * means no padding on that side. An appearance of 0 falls back to the default divider text
	 * appearance.
	 */
	public final AdapterBuilder addTextCaption(final int textRes, int appearance, int[] padding, Condition condition) {
		final int textAppearance;
		if (appearance == 0) {
			textAppearance = R.style.SnapsHomeDividerTextAppearance;
		} else {
			textAppearance = appearance;
		}
		return builder()
				.addFactory(0, new ViewFactory<View>() {
					@Override
					public View createView(ViewGroup parent) {
						final Context context = parent.getContext();
						TextView textTitle = new TextView(context);
						textTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						textTitle.setText(textRes);
						// For example, {dimenX, 0, dimenX, 0} gives horizontal padding only. The
						// array is read each time a view is created, not when the caption is
						// added.
						final int left = padding[0] == 0 ? 0 : context.getResources().getDimensionPixelSize(padding[0]);
						final int top = padding[1] == 0 ? 0 : context.getResources().getDimensionPixelSize(padding[1]);
						final int right = padding[2] == 0 ? 0 : context.getResources().getDimensionPixelSize(padding[2]);
						final int bottom = padding[3] == 0 ? 0 : context.getResources().getDimensionPixelSize(padding[3]);
						textTitle.setPadding(left, top, right, bottom);
						// The context-free setTextAppearance exists only from API 23, so older
						// versions need the overload that takes a Context.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							textTitle.setTextAppearance(textAppearance);
						} else {
							textTitle.setTextAppearance(context, textAppearance);
						}
						// Gravity is read from the style passed as appearance and defaults to
						// START when that style sets none. The TypedArray must be recycled once it
						// has been read.
						TypedArray a = context.obtainStyledAttributes(appearance, AdapterBuilder.gravityAttrs);
						int gravity = a.getInt(0, Gravity.START);
						a.recycle();
						textTitle.setGravity(gravity);
						return textTitle;
					}
				})
				.setBinder(AdapterUtils.<View, Object>noopBinder())
				.setSource(condition == null ? AdapterUtils.emptySource() : AdapterFactory.wrapWithCondition(AdapterUtils.emptySource(), condition))
				.attach();
	}

	/**
	 * Passes the builder's own entries list to ItemAdapter.
	 */
	public final ItemAdapter build() {
		return new ItemAdapter(entries);
	}

	/**
	 * Fluent setup for one section; nothing is checked until attach().
	 */
	public static final class ItemBuilder<V extends View, T> {
		private final AdapterBuilder parent;
		/**
		 * Maps view type to factory. SparseArray.append falls back to put, so a repeated view type
		 * replaces the earlier factory.
		 */
		final SparseArray<ViewFactory<? extends V>> factories = new SparseArray<>();

		ItemViewBinder<V, T> binder;
		public DataSource<T> source;
		public ItemIdProvider<? super T> identifier;
		public RecyclerView.ItemDecoration decoration;

		ItemBuilder(AdapterBuilder parent) {
			this.parent = parent;
		}

		/**
		 * One object serves as both the data source and the id provider, and BuiltItem requires
		 * both to be non-null.
		 */
		public final ItemBuilder<V, T> setSource(IdentifiedDataSource<T> source) {
			identifier = source;
			this.source = source;
			return this;
		}

		/**
		 * Adapts a per-item ViewBinder to the position-based ItemViewBinder by looking up the item
		 * in the source at bind time.
		 */
		public final ItemBuilder<V, T> setBinder(final ViewBinder<V, T> binder) {
			this.binder = new ItemViewBinder<V, T>() {
				@Override
				public void bindItem(V holder, DataSource<? extends T> source, int position) {
					binder.bind(holder, source.getItem(position));
				}
			};
			return this;
		}

		public final ItemBuilder<V, T> addFactory(int viewType, ViewFactory<? extends V> factory) {
			factories.append(viewType, factory);
			return this;
		}

		@SafeVarargs
		public final <I extends V> ItemBuilder<V, T> addDecoratedFactory(int viewType, ViewFactory<I> factory, ViewHolderBinder<I>... decorators) {
			return addFactory(viewType, AdapterUtils.withDecorators(factory, decorators));
		}

		/**
		 * Throws NullPointerException or IllegalStateException when a required part is missing,
		 * and returns the parent builder so calls can be chained.
		 */
		public final AdapterBuilder attach() {
			parent.entries.add(new BuiltItem<>(this));
			return parent;
		}
	}

	/**
	 * The checked, copied form of one ItemBuilder that the adapter works with.
	 */
	static final class BuiltItem<V extends View, T> {
		final DataSource<T> source;
		final ItemViewBinder<V, T> binder;
		final SparseArray<ViewFactory<? extends V>> factories = new SparseArray<>();
		final ItemIdProvider<? super T> identifier;

		final RecyclerView.ItemDecoration decoration;

		/**
		 * Checks identifier, source, binder and factories, in that order. The factories are
		 * copied, so addFactory calls made on the builder later do not affect this section.
		 */
		private BuiltItem(ItemBuilder<V, T> builder) {
			if (builder.identifier == null) {
				throw new NullPointerException("Identifier is null");
			}

			if (builder.source == null) {
				throw new NullPointerException("Source is null");
			}

			if (builder.binder == null) {
				throw new NullPointerException("Binder is null");
			}

			if (builder.factories.size() == 0) {
				throw new IllegalStateException("Factory is empty");
			}

			this.identifier = builder.identifier;
			this.source = builder.source;
			this.binder = builder.binder;
			this.decoration = builder.decoration;
			for (int i = 0; i < builder.factories.size(); ++i) {
				this.factories.append(builder.factories.keyAt(i), builder.factories.valueAt(i));
			}
		}
	}

}
