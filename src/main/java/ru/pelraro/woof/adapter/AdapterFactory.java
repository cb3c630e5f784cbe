/*
 * Combinators that turn data sources into visibility Conditions, and that wrap identified sources
 * so they are hidden while a condition is false. A wrapped source sends item access and count
 * through a ConditionalDataSource, but still asks the unwrapped source for ids and view types.
 */
package ru.pelraro.woof.adapter;

import com.google.common.base.Function;

import java.util.Arrays;
import java.util.List;

public final class AdapterFactory {

	/**
	 * Shows source only while loading has no items, for example to hide content while a loading
	 * source has entries.
	 */
	public static <T> IdentifiedDataSource<T> wrapWithSource(IdentifiedDataSource<T> source, DataSource<?> loading) {
		return wrapWithCondition(source, new NotCondition(new NonEmptySourceCondition(loading)));
	}

	/**
	 * Only the id and view-type lookups reach the unwrapped source; counts and items go through
	 * the conditional wrapper, which reports 0 while hidden.
	 */
	public static <T> IdentifiedDataSource<T> wrapWithCondition(final IdentifiedDataSource<T> identified, final Condition condition) {
		return new IdentifiedDataSourceBase<T>(new ConditionalDataSource<>(identified, condition)) {
			@Override
			public final long getItemId(T item) {
				return identified.getItemId(item);
			}

			@Override
			public final int getItemViewType(T item) {
				return identified.getItemViewType(item);
			}
		};
	}

	/**
	 * Visible only when every source has at least one item. With no sources it is visible, because
	 * AllVisibleCondition starts from true.
	 */
	public static Condition allOf(DataSource<?>... sources) {
		List<DataSource<?>> list = Arrays.asList(sources);
		return new AllVisibleCondition(com.google.common.collect.Lists.transform(list, TO_CONDITION));
	}

	/**
	 * Built from the same per-source non-empty conditions as allOf.
	 */
	public static Condition anyOf(DataSource<?>... sources) {
		List<DataSource<?>> list = Arrays.asList(sources);
		return new AnyCondition(com.google.common.collect.Lists.transform(list, TO_CONDITION));
	}

	/**
	 * Lists.transform returns a lazy view, so each pass over the list creates new
	 * NonEmptySourceCondition objects.
	 */
	private static final Function<DataSource<?>, Condition> TO_CONDITION = new Function<DataSource<?>, Condition>() {
		@Override
		public final Condition apply(DataSource<?> source) {
			return new NonEmptySourceCondition(source);
		}
	};

}
