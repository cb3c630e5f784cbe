/*
 * Visible only when every child condition is visible, so a condition with no children is visible.
 */
package ru.pelraro.woof.adapter;

public final class AllVisibleCondition extends AggregateCondition {

	public AllVisibleCondition(Iterable<? extends Condition> conditions) {
		super(conditions);
	}

	@Override
	protected final boolean combine(Iterable<? extends Condition> conditions) {
		boolean visible = true;
		for (Condition condition : conditions) {
			boolean _visible = condition.isVisible();
			visible &= _visible;
		}
		return visible;
	}

}
