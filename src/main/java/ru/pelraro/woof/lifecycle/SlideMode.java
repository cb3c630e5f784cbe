/*
 * Int constants 1 to 3; getValues returns a fresh copy, so callers cannot alter the shared array.
 */
package ru.pelraro.woof.lifecycle;

public final class SlideMode {
	public static final int FIRST = 1, SECOND = 2, THIRD = 3;
	private static final int[] VALUES = { FIRST, SECOND, THIRD };

	public static int[] getValues() {
		return VALUES.clone();
	}

	protected SlideMode() {
	}
}
